/*
 * Hosts the main screen, where a bottom navigation bar swaps three fragments into one container.
 * It keeps the current fragment as a delegate for the toolbar's refresh and giro actions. Each
 * switch invalidates the options menu, so its items show only on the screens that handle them. On
 * creation, if phone-state permission is already granted, the activity reads a device identifier,
 * fetches the Firebase messaging token and sends both with the stored user through CitatRequester;
 * replies are only printed.
 */
package com.pelritix.citat.Home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelritix.citat.Home.Fragmentos.EmpresasFragment;
import com.pelritix.citat.Home.Fragmentos.MiPerfilFragment;
import com.pelritix.citat.Home.Fragmentos.MisCitasFragment;
import com.pelritix.citat.R;
import com.pelritix.citat.Utils.CitatRequester;
import com.pelritix.citat.Utils.UserSharePreferences;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements CitatRequester.CitatRequesterDelegate {


    private TextView mTextMessage;
    BottomNavigationView navigation;

    private CitatRequester requester;
    private String imei;

    /**
     * Points at the fragment on screen when that fragment handles toolbar actions, and is null on
     * the profile screen.
     */
    private HomeActivityDelegate delegate;



    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Each case replaces the container's fragment, sets the delegate and refreshes the
            // menu. Returning true marks the tapped item as selected; returning false for unknown
            // IDs leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.mis_citas:
                    MisCitasFragment fragment = new MisCitasFragment();
                    delegate = fragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
                        renderMenu(item.getItemId());
                    return true;
                case R.id.empresas:
                    EmpresasFragment empresasFragment = new EmpresasFragment();
                    delegate = empresasFragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, empresasFragment).commit();
                    renderMenu(item.getItemId());
                    return true;
                case R.id.mi_perfil:
                    delegate = null;
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, new MiPerfilFragment()).commit();
                    renderMenu(item.getItemId());
                    return true;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

            requester = new CitatRequester(this,this);

            // Runs before the navigation is set up; the token lookup completes asynchronously
            // through the listener below.
            consultarPermiso(Manifest.permission.READ_PHONE_STATE);

            mTextMessage = findViewById(R.id.message);
            navigation = findViewById(R.id.navigation);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            // Selecting the first tab runs the listener above, which loads MisCitasFragment and
            // sets the delegate.
            navigation.setSelectedItemId(R.id.mis_citas);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);


        MenuItem giros = menu.findItem(R.id.giro);

        MenuItem refresh = menu.findItem(R.id.refresh);

        // Relies on navigation being set in onCreate before the menu is built. Refresh shows on
        // the appointments and companies tabs, and the giro item shows only on the companies tab.
        refresh.setVisible(navigation.getSelectedItemId() == R.id.mis_citas || navigation.getSelectedItemId() == R.id.empresas);

        giros.setVisible(navigation.getSelectedItemId() == R.id.empresas);


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Without a delegate, both actions fall through to the default handling; on the profile
        // tab they are hidden anyway.
        if (delegate != null) {
            if (id == R.id.refresh) {
                delegate.onClicRefreshButton();
                return true;
            } else if (id == R.id.giro) {
                delegate.onClicSelectGiro();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void renderMenu(int itemId){
        // The item ID is not used; invalidating makes the system call onCreateOptionsMenu again,
        // so item visibility matches the newly selected tab.
        invalidateOptionsMenu();
    }

    @Override
    public void onSuccessRequest(JSONObject response, int requestID) {

        System.out.println(response.toString());

    }

    @Override
    public void onFailureRequest(JSONObject response, int requestID) {
        System.out.println(response.toString());
    }

    public interface HomeActivityDelegate {
        void onClicSelectGiro();
        void onClicRefreshButton();
    }


    private void consultarPermiso(String permiso) {

        // When the permission is not granted, nothing is sent and no request for the permission is
        // made here.
        if (ContextCompat.checkSelfPermission(this, permiso) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26, so older versions use getDeviceId instead.
            @SuppressLint({"MissingPermission", "HardwareIds"}) final String uuid = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? tManager.getImei() : tManager.getDeviceId();

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(HomeActivity.this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // Sends the stored user, the device identifier and the messaging token
                            // with request ID 0.
                            requester.sendTokenFCM(UserSharePreferences.getUser(HomeActivity.this), uuid, instanceIdResult.getToken(), 0);
                        }
                    });

        }
    }
}
