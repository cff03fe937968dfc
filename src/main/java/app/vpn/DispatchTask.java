/*
 * Runnable whose behavior is chosen by kind, with the three Object fields cast to different types
 * per case. Kind 0 starts the VPN runtime for a connection token, kind 1 loads EmojiCompat font
 * metadata through the default font-request config on a supplied executor, and any other kind ends
 * a view transition. Kind 0 checks the token with the service's ConnectionGuard before starting
 * and again on failure, so a start superseded by a newer connection neither runs nor reports.
 */
package app.vpn;

import android.content.Context;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;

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

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run; the expected types of first, second and third depend on it.
     */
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
            case 0: {
                // Kind 0 expects first as the service, second as a boxed long token and third as
                // the configuration string handed to startOrReloadService.
                String str = (String) third;
                long token = (long) second;
                XMVpnService service = (XMVpnService) first;
                ConnectionGuard generationState = service.generationState;
                if (generationState.isCurrent(token)) {
                    try {
                        SingBoxPlatformInterface singBoxPlatformInterface = new SingBoxPlatformInterface(service);
                        // The tun-allowed callback re-checks this token each time it is asked, so
                        // a superseded start is refused.
                        singBoxPlatformInterface.setTunAllowed(new TunCallback(service, token, 0));
                        service.platformInterface = singBoxPlatformInterface;
                        // The command server and client are created once and kept on the service;
                        // later starts reuse the existing ones.
                        CommandServer commandServer = service.commandServer;
                        if (commandServer == null) {
                            commandServer = Libbox.newCommandServer(service.commandServerHandler, singBoxPlatformInterface);
                            commandServer.start();
                            service.commandServer = commandServer;
                        }
                        if (service.commandClient == null) {
                            CommandClientOptions commandClientOptions = new CommandClientOptions();
                            // The client is registered for a single command id before connecting.
                            commandClientOptions.addCommand(0);
                            CommandClient newCommandClient = Libbox.newCommandClient(service.commandClientHandler, commandClientOptions);
                            newCommandClient.connect();
                            service.commandClient = newCommandClient;
                        }
                        singBoxPlatformInterface.setOnTunEstablished(new TunCallback(service, token, 1));
                        // Starting comes last so the tun-established callback, which may queue an
                        // ExitIpProbe, is in place before the runtime can report the tunnel.
                        commandServer.startOrReloadService(str, new OverrideOptions());
                    } catch (Exception e) {
                        // Failures from a start that has since been superseded are dropped without
                        // releasing resources or reporting.
                        if (generationState.isCurrent(token)) {
                            Log.e("XMVpnService", "sing-box start failed: " + e.getMessage());
                            service.releaseResources();
                            String message = e.getMessage();
                            // A fixed fallback text stands in when the exception has no message.
                            if (message == null) {
                                message = "\u672a\u77e5\u9519\u8bef";
                            }
                            service.failConnection(token, "RUNTIME_START_FAILED", "VPN \u8fd0\u884c\u65f6\u542f\u52a8\u5931\u8d25\uff1a" + message);
                        }
                    }
                }
                return;
            }
            case 1: {
                // Kind 1 expects a Context, the caller's loader callback and the executor that
                // loading runs on.
                Context context = (Context) first;
                EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) third;
                try {
                    FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
                    if (config != null) {
                        // The config keeps its loader to itself and its subclasses.
                        Method loaderGetter = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
                        loaderGetter.setAccessible(true);
                        // The wrapping callback shuts the executor down after either outcome, so
                        // its threads end once loading finishes.
                        config.setLoadingExecutor(threadPoolExecutor);
                        ((EmojiCompat.MetadataRepoLoader) loaderGetter.invoke(config)).load(new EmojiCompat.MetadataRepoLoaderCallback() {
                            @Override
                            public void onLoaded(MetadataRepo metadataRepo) {
                                try {
                                    callback.onLoaded(metadataRepo);
                                } finally {
                                    threadPoolExecutor.shutdown();
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                try {
                                    callback.onFailed(throwable);
                                } finally {
                                    threadPoolExecutor.shutdown();
                                }
                            }
                        });
                        return;
                    }
                    // A null config means no font provider was found; throwing routes it to the
                    // same catch as reflection or load failures.
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable throwable) {
                    // Any failure, including a missing or inaccessible loader getter, is reported
                    // to the callback and the executor is shut down.
                    callback.onFailed(throwable);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
            // Any other kind ends the view transition of second in first, then runs third, which
            // completes the transition's effect.
            default: {
                ViewGroup viewGroup = (ViewGroup) first;
                Runnable onTransitionEnd = (Runnable) third;
                viewGroup.endViewTransition((View) this.second);
                onTransitionEnd.run();
                return;
            }
        }
    }
}
