/*
 * Shows a calendar in a dialog and returns the chosen day as a yyyy-MM-dd string. The dialog
 * starts with today's date, each calendar change overwrites that string, and the accept button
 * dismisses the dialog and passes the string to the delegate. The close button only dismisses, and
 * the delegate must be set before the user accepts or the accept tap does nothing.
 */
package com.pelritix.citat.Dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelritix.citat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FechaDialog extends DialogFragment implements View.OnClickListener {

    public interface FechaDialogDelegate {
        public void onDidSelectDate(String date);
    }

    /**
     * Public so the caller can assign it after creating the dialog; it is not restored when the
     * framework recreates the fragment.
     */
    public FechaDialogDelegate delegate;
    public ImageButton button_cerrar;

    private String selectedDate;
    private CalendarView calendarView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.xml_dialog_fecha, null);

        this.initViews(v);

        builder.setView(v);

        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @SuppressLint("DefaultLocale")
    public void initViews(View v){
        // Defaults to today so accepting without touching the calendar still yields a date.
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES")).format(new Date());

        v.findViewById(R.id.aceptar).setOnClickListener(this);

        button_cerrar = v.findViewById(R.id.button_cerrar);
        calendarView = v.findViewById(R.id.calendario);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView reports months from zero, hence the plus one. Month 0 and day 5
                // become "01" and "05", padded to two digits.
                selectedDate = year + "-" + String.format("%02d",(month+1)) + "-" + String.format("%02d", dayOfMonth);
            }
        });

        button_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without notifying the delegate, so the caller gets no callback on cancel.
                FechaDialog.this.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // With no delegate the tap is ignored and the dialog stays open.
        if (this.delegate != null){
            this.dismiss();
            this.delegate.onDidSelectDate(this.selectedDate);
        }
    }
}
