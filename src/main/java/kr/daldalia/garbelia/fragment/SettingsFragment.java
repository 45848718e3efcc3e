/*
 * Builds the settings screen from values held in the PropertyManager, BluetoothManager and
 * PushManager singletons: the profile image, the registered device serial, the push message and
 * the tilt detection switch, plus rows that open web pages in a browser. Values are read in
 * onCreateView and drawn by the init methods, so any redraw needs a new view. Editing the push
 * message opens SetPushMessageDialogFragment with this fragment as its target. The result arrives
 * in onActivityResult and is kept in bundle_push_message, then refreshFragment detaches and
 * reattaches the fragment so onCreateView runs again and applies it.
 */
package kr.daldalia.garbelia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import kr.daldalia.garbelia.ProfileSettingActivity;
import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.datamanager.PushManager;
import kr.daldalia.garbelia.intro.MyGARBELIAActivity;

public class SettingsFragment extends Fragment {
    private static String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Request code given to the dialog as its target request code and matched in onActivityResult.
     */
    public static final int PUSH_MESSAGE_FRAGMENT = 1;

    ImageView imageProfile;

    LinearLayout layoutProfileSetting;
    TextView textMyGARBELIAContent;
    TextView tvMyGARBELIAReSetting;
    TextView textPushMessageSettingContent;
    TextView tvPushMessageReSetting;
    LinearLayout layoutGARBELIAHomepage;
    LinearLayout layoutGARBELIACommerce;
    LinearLayout layoutQNA;
    Switch switchTiltDetection;
    TextView tvSwitchOn;
    TextView tvSwitchOff;


    String PM_Image_URL = "";

    String DM_Device_Serial = "";

    String PM_Push_Message = "";
    /**
     * Holds the message returned by the push dialog. It lives on the fragment instance, so it
     * survives the detach/attach refresh, which rebuilds only the view. It is cleared each time
     * the dialog is opened.
     */
    String bundle_push_message = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The thumbnail URL is preferred, and only when it is empty does the full profile image
        // URL take its place.
        PM_Image_URL = PropertyManager.getInstance().get_user_thumbnail_image_url();
        if (PM_Image_URL.equals("")) {
            PM_Image_URL = PropertyManager.getInstance().get_user_profile_image_url();
        }

        DM_Device_Serial = BluetoothManager.getInstance().get_user_device_serial();

        PM_Push_Message = PushManager.getInstance().get_push_message();

        imageProfile = (ImageView) rootView.findViewById(R.id.imageProfile);
        layoutProfileSetting = (LinearLayout) rootView.findViewById(R.id.layoutProfileSetting);
        textMyGARBELIAContent = (TextView) rootView.findViewById(R.id.textMyGARBELIAContent);
        tvMyGARBELIAReSetting = (TextView) rootView.findViewById(R.id.tvMyGARBELIAReSetting);
        textPushMessageSettingContent = (TextView) rootView.findViewById(R.id.textPushMessageSettingContent);
        tvPushMessageReSetting = (TextView) rootView.findViewById(R.id.tvPushMessageReSetting);
        layoutGARBELIAHomepage = (LinearLayout) rootView.findViewById(R.id.layoutGARBELIAHomepage);
        layoutGARBELIACommerce = (LinearLayout) rootView.findViewById(R.id.layoutGARBELIACommerce);
        layoutQNA = (LinearLayout) rootView.findViewById(R.id.layoutQNA);

        layoutProfileSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToProfileSettingActivity();
            }
        });

        tvMyGARBELIAReSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToMyGARBELIAActivity();
            }
        });

        textMyGARBELIAContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToMyGARBELIAActivity();
            }
        });

        tvPushMessageReSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPushMessageDialogFragment();
            }
        });

        layoutGARBELIAHomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGARBELIAHomepage();
            }
        });

        layoutGARBELIACommerce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGARBELIACommerce();
            }
        });

        layoutQNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFIVISQNA();
            }
        });

        switchTiltDetection = (Switch) rootView.findViewById(R.id.switchTiltDetection);
        // The listener is attached before initTiltDetectionSetting restores the stored state. If
        // that setChecked changes the switch, the listener fires and writes the same value back.
        switchTiltDetection.setOnCheckedChangeListener(new detectionSwitchListener());

        tvSwitchOn = (TextView) rootView.findViewById(R.id.tvSwitchOn);
        tvSwitchOff = (TextView) rootView.findViewById(R.id.tvSwitchOff);

        initProfileSetting();
        initMyGARBELIA();
        // Order matters: initPushMessageSetting first shows the PushManager value, and the check
        // below then replaces it with a non-empty dialog result.
        initPushMessageSetting();
        initTiltDetectionSetting();

        if (!bundle_push_message.equals("")) {
            updatePushMessage();
        }

        Log.d(TAG, "onCreateView");

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only this request code is handled, and results with other codes go straight to the
            // refresh below.
            case PUSH_MESSAGE_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK, data must be non-null and carry extras, since getExtras is
                    // used without a check. A missing "message" key reads as "".
                    Bundle extras = data.getExtras();
                    bundle_push_message = extras.getString("message", "");
                    Log.d(TAG, "onActivityResult : " + bundle_push_message);

                    PushManager.getInstance().set_push_message(bundle_push_message);
                }
                break;
        }
        // The refresh runs for every request code and result code, rebuilding the view so
        // onCreateView re-reads the managers and bundle_push_message.
        refreshFragment();
    }

    private void initProfileSetting() {
        // Any URL containing "https" anywhere is loaded, while others, including the empty string,
        // show the bundled no-profile image. Picasso shows the placeholder while loading and on
        // error, crops the image to a circle and fits it to the view's size.
        if (PM_Image_URL.contains("https")) {
            Picasso.with(getContext())
                    .load(PM_Image_URL)
                    .placeholder(R.mipmap.ic_folder_x)
                    .error(R.mipmap.ic_folder_x)
                    .transform(new CropCircleTransformation())
                    .fit()
                    .into(imageProfile);
        } else {
            imageProfile.setImageResource(R.drawable.image_profile_none);
        }
    }

    private void initMyGARBELIA(){

        // Without a serial, the row shows a registration prompt in red and hides the resetting
        // link. With a serial, it shows the serial in blue along with the link.
        if(DM_Device_Serial.equals("")){
            textMyGARBELIAContent.setText(getString(R.string.settings_my_info_garbelia_registration));
            textMyGARBELIAContent.setTextColor(ContextCompat.getColor(getContext(),R.color.garbelia_red));

            tvMyGARBELIAReSetting.setVisibility(View.GONE);
        }
        else{
            textMyGARBELIAContent.setText(DM_Device_Serial);
            textMyGARBELIAContent.setTextColor(ContextCompat.getColor(getContext(),R.color.garbelia_blue));

            tvMyGARBELIAReSetting.setVisibility(View.VISIBLE);
        }

        textMyGARBELIAContent.setSelected(Boolean.valueOf(getString(R.string.garbelia_true)));
    }

    private void initPushMessageSetting(){
        // An empty stored message shows the default message text instead.
        if(PM_Push_Message.equals("")){
            textPushMessageSettingContent.setText(getString(R.string.settings_my_info_push_message_default_message));
        }
        else{
            textPushMessageSettingContent.setText(PM_Push_Message);
        }

        textPushMessageSettingContent.setSelected(Boolean.valueOf(getString(R.string.garbelia_true)));
    }

    private void initTiltDetectionSetting(){

        // Only a stored value equal to the off resource string leaves the switch unchecked, and
        // any other value checks it. Example: a stored "" gives Setting = true.
        boolean Setting = PropertyManager.getInstance().get_garbelia_tilt_detection().equals(getString(R.string.settings_device_info_tilt_detection_off))?false:true;

        switchTiltDetection.setChecked(Setting);
    }

    private void openGARBELIAHomepage() {
        // Each link opens its fixed address with ACTION_VIEW, leaving the choice of handling app
        // to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/"));
        startActivity(intent);
    }

    private void openGARBELIACommerce() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/product/list.html?cate_no=42"));
        startActivity(intent);
    }

    private void openFIVISQNA() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/board/gallery/list.html?board_no=8"));
        startActivity(intent);
    }

    private void createPushMessageDialogFragment() {
        SetPushMessageDialogFragment setPushMessageDialogFragment = new SetPushMessageDialogFragment();
        Bundle args = new Bundle();
        // The text shown on screen is passed, so when no message is stored the dialog opens with
        // the default message rather than an empty field.
        String PushMessage = textPushMessageSettingContent.getText().toString();

        args.putString("PushMessage", PushMessage );
        setPushMessageDialogFragment.setArguments(args);

        // Setting this fragment as target with PUSH_MESSAGE_FRAGMENT lets the dialog deliver its
        // result to onActivityResult here.
        setPushMessageDialogFragment.setTargetFragment(this, PUSH_MESSAGE_FRAGMENT);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // show adds the dialog and commits the transaction, using the class's simple name as the
        // fragment tag.
        setPushMessageDialogFragment.show(fragmentTransaction, setPushMessageDialogFragment.getClass().getSimpleName());

        // Cleared so a later view creation does not reapply an older result. A new result from the
        // dialog sets it again before the refresh.
        bundle_push_message = "";
    }

    public void updatePushMessage(){

        Log.d(TAG, "updatePushMessage : " + bundle_push_message);

        if(bundle_push_message.equals("")){
            textPushMessageSettingContent.setText(getString(R.string.settings_my_info_push_message_default_message));
        }
        else{
            textPushMessageSettingContent.setText(bundle_push_message);
        }

        textPushMessageSettingContent.setSelected(Boolean.valueOf(getString(R.string.garbelia_true)));

        // Whatever is shown, the default text included, is written to PushManager. An empty
        // bundle_push_message therefore stores the default message rather than "".
        String bundle = textPushMessageSettingContent.getText().toString();
        PushManager.getInstance().set_push_message(bundle);
    }

    protected void redirectToProfileSettingActivity() {
        Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
        startActivity(intent);
    }

    protected void redirectToMyGARBELIAActivity() {
        Intent intent;
        intent = new Intent(getActivity(), MyGARBELIAActivity.class);
        startActivity(intent);
    }

    public void refreshFragment() {
        // Detaching and reattaching in one transaction destroys and recreates the view, which
        // reruns onCreateView and every init method. The fragment instance and its fields are
        // kept.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    // 기기 기울기 감지 설정
    class detectionSwitchListener implements Switch.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked stores the on resource string and unchecked stores the off string, which
            // initTiltDetectionSetting compares against the next time the view is built.
            String get_garbelia_detection_off = getString(R.string.settings_device_info_tilt_detection_off);
            String get_garbelia_detection_on = getString(R.string.settings_device_info_tilt_detection_on);

            String put_detection = get_garbelia_detection_off;

            if(isChecked){
                put_detection = get_garbelia_detection_on;
            }

            PropertyManager.getInstance().set_garbelia_tilt_detection(put_detection);
        }
    }
}
