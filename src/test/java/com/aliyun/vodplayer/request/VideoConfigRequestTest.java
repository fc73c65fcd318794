package com.aliyun.vodplayer.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.aliyun.vodplayer.videoconfig.VideoConfigRequest;
import com.example.changchun.happykitchen.AppTestBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * VideoConfigRequest asks vod.&lt;region&gt;.aliyuncs.com over HTTPS, which is out of reach here. The JVM's proxy
 * selector sends it to a loopback socket instead (no DNS lookup of the outside host): the socket sees which host the signed
 * request was for and refuses the tunnel, as an unreachable network would.
 */
public class VideoConfigRequestTest extends AppTestBase {

	@Test
	public void anUnreachableServiceIsReportedAsNoNetworkOnTheMainThread() throws Exception {
		// The old selector is kept so it can be restored in finally and used for all other hosts.
		ProxySelector before = ProxySelector.getDefault();
		// Port 0 takes any free port; backlog 1 and the loopback address keep the socket local to
		// this test.
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Reads the first request line, answers 502 to refuse the tunnel and hands the line
			// back. An IOException is returned as text, so the later assertion shows it.
			CompletableFuture<String> asked = CompletableFuture.supplyAsync(() -> {
				try (Socket s = proxy.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					return line;
				} catch (IOException e) {
					return e.toString();
				}
			});
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					// Only hosts ending in .aliyuncs.com go to the loopback socket; every other
					// URI is passed to the previous selector.
					return uri.getHost().endsWith(".aliyuncs.com") ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort())))
							: before.select(uri);
				}

				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
			// Slot 0 holds the callback text; slot 1 holds "true" or "false" for the main looper
			// and is set only on error.
			String[] heard = new String[2];
			// The region argument cn-beijing is what makes the request target
			// vod.cn-beijing.aliyuncs.com.
			VideoConfigRequest request = new VideoConfigRequest(RuntimeEnvironment.getApplication(), "token", "STS.key", "secret", "cn-beijing", "auth",
					"v0001guobaorou", new BaseRequest.Callback<Object>() {
						public void onError(int code, String message, String requestId) {
							heard[0] = code + " " + message + " " + requestId;
							heard[1] = String.valueOf(Looper.myLooper() == Looper.getMainLooper());
						}

						public void onSuccess(Object ret, String requestId) {
							heard[0] = "ok " + requestId;
						}
					});
			request.start();
			await(() -> heard[0] != null);
			// The refused tunnel must come back as error 4001 with an empty request id, delivered
			// on the main thread.
			assertEquals("4001 网络不可用 ", heard[0]);
			assertEquals("true", heard[1]);
			// The five-second limit keeps the test from hanging if the socket never gets a
			// connection.
			String line = asked.get(5, TimeUnit.SECONDS);
			// Port 443 in the CONNECT line shows the request was HTTPS, tunnelled through the
			// proxy to the region's host.
			assertTrue(line, line.startsWith("CONNECT vod.cn-beijing.aliyuncs.com:443 "));
		} finally {
			// Restored in finally so that later tests are not routed to the closed socket.
			ProxySelector.setDefault(before);
		}
	}
}
