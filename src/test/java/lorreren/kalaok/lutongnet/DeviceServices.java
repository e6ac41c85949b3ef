package lorreren.kalaok.lutongnet;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lorreren.kalaok.lutongnet.comm.HttpComm;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

/**
 * The system's part for services, which Robolectric only records: on the main looper, as the system does, it
 * creates each service the app starts or binds, delivers its start intents (onStartCommand) and its binder
 * (onServiceConnected), and destroys it once it is stopped (stopService, stopSelf) and no longer bound. The
 * services still running when a test ends are destroyed with the application, as when the process ends.
 * Registered for every test in robolectric.properties; the start and stop requests stay recorded
 * (shadowOf(context).getNextStartedService(), getNextStoppedService()).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceServices extends ShadowContextImpl {

	/** The services running, by class name. */
	static final Map<String, Running> s_running = new HashMap<>();

	/** The connections bound, each with the service it is bound to (filled at once, as the system does). */
	static final Map<ServiceConnection, Intent> s_bound = new HashMap<>();

	static class Running {
		Service m_service;
		boolean m_started;
		int m_start_id;
		IBinder m_binder;
		final ArrayList<ServiceConnection> m_connections = new ArrayList<>();
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		ComponentName name = super.startService(service);
		post(() -> {
			Running running = running(service);
			running.m_started = true;
			running.m_service.onStartCommand(service, 0, ++running.m_start_id);
		});
		return name;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent service) {
		boolean started = super.stopService(service);
		post(() -> stop(service.getComponent().getClassName(), -1));
		return started;
	}

	@Implementation
	@Override
	protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
		synchronized (s_bound) {
			s_bound.put(connection, service);
		}
		post(() -> {
			Running running = running(service);
			if (running.m_binder == null) {
				running.m_binder = running.m_service.onBind(service);
			}
			running.m_connections.add(connection);
			if (running.m_binder != null) {
				connection.onServiceConnected(service.getComponent(), running.m_binder);
			} else {
				connection.onNullBinding(service.getComponent());
			}
		});
		return true;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection) {
		Intent service;
		synchronized (s_bound) {
			service = s_bound.remove(connection);
		}
		if (service == null) {
			throw new IllegalArgumentException("Service not registered: " + connection);
		}
		post(() -> {
			Running running = s_running.get(service.getComponent().getClassName());
			if (running != null && running.m_connections.remove(connection) && running.m_connections.isEmpty()) {
				running.m_service.onUnbind(service);
				destroyIfUnused(running);
			}
		});
	}

	/** The running service the intent names, created (onCreate) if it is not running yet. */
	static Running running(Intent service) {
		String name = service.getComponent().getClassName();
		Running running = s_running.get(name);
		if (running == null) {
			running = new Running();
			try {
				running.m_service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).get();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Unable to start service " + service + ": not found", e);
			}
			s_running.put(name, running);
			running.m_service.onCreate();
		}
		return running;
	}

	/** Stops the started service of that class, if startId is -1 or its latest start, as stopService and stopSelf do. */
	static void stop(String name, int startId) {
		Running running = s_running.get(name);
		if (running != null && (startId < 0 || startId == running.m_start_id)) {
			running.m_started = false;
			destroyIfUnused(running);
		}
	}

	static void destroyIfUnused(Running running) {
		if (!running.m_started && running.m_connections.isEmpty()) {
			s_running.values().remove(running);
			running.m_service.onDestroy();
		}
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** stopSelf: the service is stopped as by stopService, on the main looper. */
	@Implements(Service.class)
	public static class SelfStop extends ShadowService {

		@RealObject
		Service m_service;

		@Implementation
		@Override
		protected void stopSelf() {
			stopSelf(-1);
		}

		@Implementation
		@Override
		protected void stopSelf(int startId) {
			super.stopSelf(startId);
			String name = m_service.getClass().getName();
			post(() -> stop(name, startId));
		}
	}

	/**
	 * The end of a test ends the process: its busy indicator goes, the screens still open and the services still
	 * running are destroyed, and the app's requests, picture loads and recording conversions still under way end
	 * first, so that none answers into the next test.
	 */
	@Implements(Application.class)
	public static class ProcessEnd extends ShadowApplication {

		@Implementation
		protected void onTerminate() throws InterruptedException {
			CommonUI.hideProgressView();
			AppDriver.endAll();
			for (long now = System.currentTimeMillis(); AppDriver.busy(now, HttpComm.class, AsyncLoadImage.class, AutoTransformService.class); ) {
				Thread.sleep(20);
			}
			synchronized (s_bound) {
				s_bound.clear();
			}
			for (Running running : new ArrayList<>(s_running.values())) {
				s_running.values().remove(running);
				running.m_service.onDestroy();
			}
		}
	}
}
