/*
 * Shows a dialog where the user edits the push message, stores it in PushManager and posts it with
 * the user id to the server through OkHttp. onCreateDialog fills the field from the "PushMessage"
 * argument, using a default resource string when that argument is empty. The confirm button stores
 * the text and calls Put_PushMessageServer. The request is enqueued asynchronously, and its
 * callback, whatever the outcome, sends the message back to the target fragment through
 * onActivityResult with RESULT_OK and then dismisses the dialog. The set_push_message field
 * carries the confirmed text from the click handler to the callback.
 */
package kr.daldalia.garbelia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import kr.daldalia.garbelia.R;
import kr.daldalia.garbelia.common.data.jsondata.push.PushRequest;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.datamanager.PushManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SetPushMessageDialogFragment extends DialogFragment {
    private static String TAG = SetPushMessageDialogFragment.class.getSimpleName();

    LayoutInflater inflater;
    NetworkManager networkManager;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    View dialogView;

    EditText editPushMessage;
    Button buttonConfirm;

    /**
     * Both values are read once, when the fragment object is constructed, not when the dialog is
     * built. get_push_message is only logged, and get_user_id becomes the user_id form field.
     */
    String get_user_id = PropertyManager.getInstance().get_user_id();
    String get_push_message = PushManager.getInstance().get_push_message();
    /**
     * Written by the confirm handler and read later by the network callback. After a confirm it
     * never holds an empty string, since empty input is replaced by the default message.
     */
    String set_push_message = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        inflater = getActivity().getLayoutInflater();
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.settings_push_message, null);

        builder.setView(dialogView);

        alertDialog = builder.create();

        // 상단 타이틀 없애기
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 투명 배경
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        editPushMessage = (EditText) dialogView.findViewById(R.id.editPushMessage);
        buttonConfirm = (Button) dialogView.findViewById(R.id.buttonConfirm);

        // The caller must supply a non-null "PushMessage" argument, because equals is called on it
        // directly.
        String receive_message = getArguments().getString("PushMessage");
        Log.d(TAG, "receive_message : " + receive_message);
        Log.d(TAG, "get_push_message : " + get_push_message);

        if (receive_message.equals(""))
            receive_message = getString(R.string.settings_my_info_push_message_default_message);

        editPushMessage.setText(receive_message);
        // Boolean.valueOf gives true only when the resource text is "true", ignoring case, so the
        // selected state depends on that resource's content.
        editPushMessage.setSelected(Boolean.valueOf(getString(R.string.garbelia_true)));

        editPushMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tap on the field clears it, so the user starts from an empty box rather than
                // editing the shown message.
                editPushMessage.setText("");
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_push_message = editPushMessage.getText().toString();

                // Example: confirming an empty field stores and sends the default message resource
                // instead of "", so neither PushManager nor the server gets an empty message from
                // here.
                if (set_push_message.equals("")) {
                    set_push_message = getString(R.string.settings_my_info_push_message_default_message);
                }
                // The message is stored locally before the request is sent, so the local value
                // changes even if the request later fails.
                PushManager.getInstance().set_push_message(set_push_message);

                Put_PushMessageServer(set_push_message);
            }
        });

        return alertDialog;
    }

    /**
     * 푸시메시지 설정
     *
     * @param push 푸시메시지
     */
    private void Put_PushMessageServer(String push) {
        networkManager = NetworkManager.getInstance();
        OkHttpClient client = networkManager.getClient();

        // URL 생성
        HttpUrl.Builder builder = new HttpUrl.Builder();
        // The URL takes its scheme and host from resources, uses an explicit port 80, and adds the
        // path segments api, push and put_push_message in that order.
        builder.scheme(getResources().getString(R.string.garbelia_http));
        builder.host(getResources().getString(R.string.garbelia_domain));
        builder.port(80);
        builder.addPathSegment("api");
        builder.addPathSegment("push");
        builder.addPathSegment("put_push_message");

        // body 생성
        RequestBody Body;
        FormBody.Builder Body_builder = new FormBody.Builder();

        // The form has two fields: user_id, from the value captured at construction, and
        // user_push_message, from the argument. A POST with a FormBody sends them url-encoded.
        Body = Body_builder.add("user_id", get_user_id).add("user_push_message", push).build();

        // The request is tagged with this fragment, so in-flight calls can be matched by that tag
        // through the client.
        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build())
                .post(Body)
                .tag(SetPushMessageDialogFragment.this);

        final okhttp3.Call requestPutPushMessage = client.newCall(requestBuilder.build());

        // enqueue returns at once, and the outcome arrives later on an OkHttp worker thread
        // through the callback below.
        requestPutPushMessage.enqueue(requestPutPushMessageCallback);
    }

    /**
     * Every outcome ends the same way, including a transport failure and an error reply: the
     * dialog hands a "message" extra to the target fragment with RESULT_OK and then dismisses
     * itself.
     */
    private Callback requestPutPushMessageCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // 실패 (Http 요청 실패)
            Log.d("ERROR Message : ", e.getMessage());

            // Clearing and then setting leaves PushManager holding the locally confirmed message
            // even though no reply was received.
            PushManager.getInstance().set_push_message("");
            PushManager.getInstance().set_push_message(set_push_message);

            Intent resultIntent = new Intent().putExtra("message", set_push_message);
            // The target fragment and request code come from setTargetFragment on the side that
            // showed this dialog, so the dialog must be shown with a target set.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);

            dismiss();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // 응답 (Http 요청 성공)
            String json = response.body().string();
            Log.d("json data", json);

            // The reply is classified by substring matches against resource strings before any
            // JSON parsing. This branch needs both strings present. The strings come through the
            // dialog's view, as the fragment is detached once the user has closed the dialog.
            if (json.contains(dialogView.getContext().getString(R.string.garbelia_false))
                    && json.contains(dialogView.getContext().getString(R.string.garbelia_do_not_receive))) {
                // 서버가 파라미터를 수신하지 못한 상태

                Log.d(TAG, "json data : do not receive parameter");

                PushManager.getInstance().set_push_message("");
                PushManager.getInstance().set_push_message(set_push_message);

                Intent resultIntent = new Intent().putExtra("message", set_push_message);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);

                dismiss();

            } else if (json.contains(dialogView.getContext().getString(R.string.garbelia_error))) {
                // 서버 오류 응답

                Log.d(TAG, "json data : Error");

                PushManager.getInstance().set_push_message("");
                PushManager.getInstance().set_push_message(set_push_message);

                Intent resultIntent = new Intent().putExtra("message", set_push_message);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);

                dismiss();
            } else {

                Gson gson = new GsonBuilder().create();
                // Reached only when neither marker check matched, and the body is then parsed as a
                // PushRequest.
                PushRequest Push_Request = gson.fromJson(json, PushRequest.class);

                // On success, PushManager takes the message echoed back in the reply's result,
                // which can differ from what was typed.
                if (Push_Request.getIs_success().contains(dialogView.getContext().getString(R.string.garbelia_true))) {
                    // push message가 설정 됨

                    PushManager.getInstance().set_push_message("");
                    PushManager.getInstance().set_push_message(Push_Request.getResult().get_push_message());
                }

                Log.d(TAG, "push message : " + set_push_message);

                // The extra still carries the locally confirmed text, not the echoed one. When the
                // target is SettingsFragment, its onActivityResult stores this extra into
                // PushManager, replacing the echoed value.
                Intent resultIntent = new Intent().putExtra("message", set_push_message);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);

                dismiss();
            }
        }
    };

}
