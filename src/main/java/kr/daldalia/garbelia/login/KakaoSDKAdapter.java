package kr.daldalia.garbelia.login;

import android.content.Context;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

/**
 * The app's Kakao SDK settings: the SDK works in the app's GlobalApplication.
 */
public class KakaoSDKAdapter extends KakaoAdapter {

    @Override
    public IApplicationConfig getApplicationConfig() {
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                return GlobalApplication.getGlobalApplicationContext();
            }
        };
    }
}
