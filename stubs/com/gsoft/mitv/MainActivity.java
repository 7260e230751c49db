// Stand-in for an outside background service that SplashActivity starts (declared in the
// manifest): a plain Service that binds to nothing.
package com.gsoft.mitv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainActivity extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
