package app.vpn;

import W.i_2;
import W.p_2;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zalbenor.android.vpn.XMVpnService;
import com.zalbenor.android.vpn.runtime.SingBoxPlatformInterface;

import connection.ConnectionGuard;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.CommandServer;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.OverrideOptions;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * One Runnable for three unrelated jobs chosen by kind; the types of first, second and third
 * depend on kind.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first, second, third;

    public DispatchTask(Object f, Object s, Object t, int k) {
        this.kind = k;
        this.first = f;
        this.second = s;
        this.third = t;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Starts sing-box for connection token second with config string third. Does nothing
            // if the token is no longer current.
            case 0: {
                String str = (String) third;
                long token = (long) (Object) second;
                XMVpnService service = (XMVpnService) first;
                ConnectionGuard generationState = service.generationState;
                if (generationState.isCurrent(token)) {
                    try {
                        SingBoxPlatformInterface singBoxPlatformInterface = new SingBoxPlatformInterface(service);
                        singBoxPlatformInterface.setTunAllowed(new TunCallback(service, token, 0));
                        // A new platform interface is created for every start.
                        service.platformInterface = singBoxPlatformInterface;
                        CommandServer commandServer = service.commandServer;
                        // The command server and client are created once and reused by later
                        // starts.
                        if (commandServer == null) {
                            commandServer = Libbox.newCommandServer(service.routeHelper, singBoxPlatformInterface);
                            commandServer.start();
                            service.commandServer = commandServer;
                        }
                        if (service.commandClient == null) {
                            CommandClientOptions commandClientOptions = new CommandClientOptions();
                            commandClientOptions.addCommand(0);
                            CommandClient newCommandClient = Libbox.newCommandClient(service.dnsHelper, commandClientOptions);
                            newCommandClient.connect();
                            service.commandClient = newCommandClient;
                        }
                        // Registered before startOrReloadService so it is in place when the tunnel
                        // comes up.
                        singBoxPlatformInterface.setOnTunEstablished(new TunCallback(service, token, 1));
                        commandServer.startOrReloadService(str, new OverrideOptions());
                    } catch (Exception e) {
                        // Failure is only handled while the token is still current, so a
                        // superseded start cannot release a newer connection's resources.
                        if (generationState.isCurrent(token)) {
                            Log.e("XMVpnService", "sing-box start failed: " + e.getMessage());
                            service.releaseResources();
                            String message = e.getMessage();
                            // Uses a fixed fallback text when the exception carries no message.
                            if (message == null) {
                                message = "\u672a\u77e5\u9519\u8bef";
                            }
                            service.failConnection(token, "RUNTIME_START_FAILED", "VPN \u8fd0\u884c\u65f6\u542f\u52a8\u5931\u8d25\uff1a" + message);
                        }
                    }
                }
                return;
            }
            // Loads EmojiCompat font metadata on the given executor. Any failure is passed to the
            // callback, and the executor is shut down.
            case 1: {
                R0.b_2 loader = (R0.b_2) first;
                R0.a_2 callback = (R0.a_2) second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) third;
                try {
                    W.g config = W2.l_2.p(loader.a);
                    if (config != null) {
                        i_2 metadataLoader = (i_2) config.b;
                        p_2 fontLoader = (p_2) metadataLoader;
                        // The executor is assigned while holding the loader's lock.
                        synchronized (fontLoader.d) {
                            fontLoader.f = threadPoolExecutor;
                        }
                        metadataLoader.a(new W.l_2(callback, threadPoolExecutor));
                        return;
                    }
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable throwable) {
                    callback.R(throwable);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
            // Any other kind ends the view transition of second in first, then passes owner on
            // through its own fields.
            default: {
                ViewGroup viewGroup = (ViewGroup) first;
                a0.f_2 owner = (a0.f_2) third;
                viewGroup.endViewTransition((View) this.second);
                owner.c.a.c(owner);
                return;
            }
        }
    }
}
