package com.pelritix.citat.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {


    /**
     * The listener is never removed, so the span count is recomputed after every layout pass.
     * cellWidth is each column's width in dp. The layout manager must be a GridLayoutManager.
     */
    public static void ajustRecyclerView(final RecyclerView recyclerView, final int cellWidth, final Activity context){
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        calculateSize(recyclerView, cellWidth, context);
                    }
                });
    }

    private static void calculateSize(RecyclerView recyclerView, int cellWidth, Activity context){
        // For example, a 1080 px width and a 120 dp cell at density 3.0 (360 px) give 3 columns. A
        // view narrower than one cell still gets 1, the least that the layout manager takes.
        int spanCount = Math.max(1, (int) Math.floor(recyclerView.getWidth() / convertDPToPixels(cellWidth, context)));
        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(spanCount);
    }

    /**
     * Convertir de DPs a Pixeles
     * @param dp
     * @return
     */
    public static float convertDPToPixels(int dp, Activity context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * metrics.density;
    }

    public static void hideKeyBoard(Activity activity){
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() is null when nothing has focus. The exception is logged and the
            // keyboard is left as it is.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Aplicar estilos personalizados por defecto para un AlertDialog
     * @param dialog
     * @return
     */
    public static AlertDialog setDialogTransparent(AlertDialog dialog){
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e){
            e.printStackTrace();
            // Callers get null when the window is unavailable and must check for it.
            return null;
        }
        return dialog;
    }

    /**
     * Redimencionar el ListView para ser mostrado por completo
     * @param listView
     */
    public static int redimencionarListView(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return 0;

        View listItem = null;
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous item view is passed back as convertView for reuse.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n items have n-1 dividers, and no items none. For example, 4 items of 100 px with 2 px
        // dividers give 400 + 6 = 406 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        return params.height;
    }

    @SuppressLint("SimpleDateFormat")
    public static String parseDate(String value, String input, String output){
        SimpleDateFormat simpleDateFormat;
        try {
            simpleDateFormat = new SimpleDateFormat(input, new Locale("es", "ES"));
            Date date = simpleDateFormat.parse(value);
            simpleDateFormat = new SimpleDateFormat(output, new Locale("es", "ES"));
            return simpleDateFormat.format(date);
        } catch (Exception e){}
        return "";
    }

    public static String capitalizeFirstLetter(String cadena){
        // null and empty input are returned unchanged. Only the first character is uppercased.
        if(cadena == null || cadena.length() == 0){
            return cadena;
        }
        return cadena.substring(0,1).toUpperCase() + cadena.substring(1);
    }
}
