/*
 * Builds a dialog for choosing one profile value: gender through two image buttons, or birth year,
 * height or weight through a scrolling wheel. onCreateDialog compares the "adapterType" argument
 * with localized title strings to pick the value range, starting index and title, then builds
 * either the image layout or a wheel layout with SET and CANCEL buttons. A chosen wheel value is
 * minValue plus the item index. It is stored as a string in the MedicalManager singleton, the host
 * activity (cast to InformationActivity) is told to refresh through updateMedicalValue, and the
 * dialog dismisses.
 */
package kr.daldalia.garbelia.wheelview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import garbelia.wheel.widget.OnWheelChangedListener;
import garbelia.wheel.widget.OnWheelClickedListener;
import garbelia.wheel.widget.OnWheelScrollListener;
import garbelia.wheel.widget.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.constant.Constants;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.intro.InformationActivity;

public class SetPickerDialogFragment extends DialogFragment {
    private static String TAG = "SetPickerDialogFragment";

    WheelView wheelView;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    LayoutInflater inflater;
    View dialogView;
    /**
     * Inclusive bounds of the wheel; wheel index 0 stands for minValue.
     */
    int minValue = 0, maxValue = 0;

    String adapterType;
    /**
     * True while a scroll is running, so the change events fired on each step skip updateStatus
     * and the refresh happens once when scrolling finishes.
     */
    private boolean wheelScrolled = false;
    /**
     * currentIndex is the last settled wheel position, read by the SET button; centerIndex is the
     * highlighted item and also the start position.
     */
    int currentIndex = 0, centerIndex = 0;
    String title = "";
    String gender;
    String case_gender;
    String case_birth;
    String case_height;
    String case_weight;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // String.valueOf turns a missing argument into the text "null", which matches none of the
        // titles, so the wheel dialog is built with the range 0 to 0.
        adapterType = String.valueOf(getArguments().getString("adapterType"));
        // The stored gender is used here only to choose the starting index for height and weight.
        gender = MedicalManager.getInstance().get_medical_gender();

        // These are localized resource titles, so adapterType must equal one of them exactly for a
        // case to match.
        case_gender = getString(R.string.profile_gender_title);
        case_birth = getString(R.string.profile_birth_title);
        case_height = getString(R.string.profile_height_title);
        case_weight = getString(R.string.profile_weight_title);

        if (adapterType.equals(case_birth)) {
            // selectable birth years: from 90 to 10 years before the current year
            Calendar nowCalendar = new GregorianCalendar(Locale.KOREA);
            int nowYear = nowCalendar.get(Calendar.YEAR);
            int maxAge = Constants.birth_max_diff;
            int minAge = Constants.birth_min_diff;
            // Birth years run from nowYear - birth_max_diff up to nowYear - birth_min_diff, which
            // gives birth_max_diff - birth_min_diff + 1 wheel items.
            minValue = nowYear - maxAge;
            maxValue = nowYear - minAge;

            // The wheel starts 50 items in, at year minValue + 50.
            centerIndex = 50;
            title = "당신의 탄생연도를 선택해주세요.";
        } else if (adapterType.equals(case_height)) {
            minValue = Constants.height_min_value;
            maxValue = Constants.height_max_value;
            // For any gender other than "F" or "M", centerIndex keeps 0 and the wheel starts at
            // minValue; the same holds for weight below.
            if (gender.equals("F")) {
                centerIndex = 40;
            } else if (gender.equals("M")) {
                centerIndex = 53;
            }
            title = "당신의 키를 선택해주세요.";
        } else if (adapterType.equals(case_weight)) {
            minValue = Constants.weight_min_value;
            maxValue = Constants.weight_max_value;
            if (gender.equals("F")) {
                centerIndex = 27;
            } else if (gender.equals("M")) {
                centerIndex = 40;
            }
            title = "당신의 몸무게를 선택해주세요.";
        }
        builder = new AlertDialog.Builder(getActivity());
        inflater = getActivity().getLayoutInflater();

        if (adapterType.equals(case_gender)) {
            // The gender layout has no wheel; a tap on either image saves the choice at once.
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.intro_dialog_selector, null);
            builder.setView(dialogView);

                ImageView imageFemale = (ImageView) dialogView.findViewById(R.id.imageFemale);
                imageFemale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is stored before updateMedicalValue is called, so the activity
                        // reads the new gender.
                        MedicalManager.getInstance().set_medical_gender("F");
                        ((InformationActivity) getActivity()).updateMedicalValue(adapterType);
                        dismiss();
                    }
                });

                ImageView imageMale = (ImageView) dialogView.findViewById(R.id.imageMale);
                imageMale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MedicalManager.getInstance().set_medical_gender("M");
                        ((InformationActivity) getActivity()).updateMedicalValue(adapterType);
                        dismiss();
                    }
                });

            alertDialog = builder.create();
        } else {
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.wheel_dialog_selector, null);
            // The wheel dialog is built with its own builder; the builder field is only used in
            // the gender branch.
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton("SET", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses currentIndex as last set by updateStatus; for example, with
                            // minValue 140 and currentIndex 30 the stored value is "170".
                            int number = minValue + currentIndex;
                            if (adapterType.equals(case_birth)) {
                                MedicalManager.getInstance().set_medical_birth(String.valueOf(number));
                            } else if (adapterType.equals(case_height)) {
                                MedicalManager.getInstance().set_medical_height(String.valueOf(number));
                            } else if (adapterType.equals(case_weight)) {
                                MedicalManager.getInstance().set_medical_weight(String.valueOf(number));
                            }
                            ((InformationActivity) getActivity()).updateMedicalValue(adapterType);
                            dismiss();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        // CANCEL needs no action of its own, because AlertDialog closes itself
                        // after a button click.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setView(dialogView)
                    .setTitle(title)
                    .create();
        }
        // The gender dialog drops the title bar and makes the window background transparent, so
        // only the layout's own images show.
        if (adapterType.equals(case_gender)) {
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Done after create, because setupViews looks up the wheel inside dialogView.
            setupViews(dialogView);
        }
        Log.d(TAG, "onCreate");
        return alertDialog;
    }

    /**
     * Sets up the wheel with its adapter and listeners
     *
     * @param v : dialog view
     */
    private void setupViews(View v) {
        wheelView = (WheelView) v.findViewById(R.id.garbelia_wheel);
        // The adapter gets centerIndex so the starting item is highlighted, and setCurrentItem
        // then scrolls the wheel to that same item.
        wheelView.setViewAdapter(new SetWheelAdapter(getActivity(), minValue, maxValue, centerIndex));
        wheelView.setCurrentItem(centerIndex);
        wheelView.setClickable(true);
        wheelView.addChangingListener(changedListener);
        wheelView.addScrollingListener(scrolledListener);
        wheelView.addClickingListener(clickedListener);
        // Sets currentIndex at once, so SET pressed without any scrolling saves the start value.
        updateStatus();
    }

    /**
     * Wheel changed listener
     */
    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Changes while scrolling are ignored; onScrollingFinished runs the refresh instead.
            if (!wheelScrolled) {
                updateStatus();
            }
        }
    };

    /**
     * Wheel scrolled listener
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;

        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
        }
    };
    /**
     * Tapping an item saves it straight away, as SET does, but uses the tapped index rather than
     * currentIndex.
     */
    private final OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(WheelView wheelView, int itemIndex) {
            wheelScrolled = false;
            int number = minValue + itemIndex;
            if (adapterType.equals(case_birth)) {
                MedicalManager.getInstance().set_medical_birth(String.valueOf(number));
            } else if (adapterType.equals(case_height)) {
                MedicalManager.getInstance().set_medical_height(String.valueOf(number));
            } else if (adapterType.equals(case_weight)) {
                MedicalManager.getInstance().set_medical_weight(String.valueOf(number));
            }
            ((InformationActivity) getActivity()).updateMedicalValue(adapterType);
            dismiss();
        }
    };

    /**
     * Updates status
     */
    private void updateStatus() {
        // A new adapter is set on each refresh, because SetWheelAdapter fixes its highlighted
        // index when it is built; this moves the highlight to the settled item.
        currentIndex = wheelView.getCurrentItem();
        centerIndex = currentIndex;
        wheelView.setViewAdapter(new SetWheelAdapter(getActivity(), minValue, maxValue, centerIndex));
    }


}
