// Stand-in for the WorkManager library's SystemForegroundService, which no registry here serves:
// a plain Service with only what ProcessUtils$$ExternalSyntheticApiModelOutline0 calls (startForeground).
package androidx.work.impl.foreground;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
