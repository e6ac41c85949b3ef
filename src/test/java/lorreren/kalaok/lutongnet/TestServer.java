package lorreren.kalaok.lutongnet;

import java.io.File;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import stubserver.KaraokeServer;
import stubserver.Store;

/**
 * The backend stand-in (stubs/server) for each test of a class that holds it as a rule: before the test the device is
 * prepared and the server started with its seed data and pointed at; after the test the server stops.
 * {@code @Rule public TestServer m_server = new TestServer();}
 */
public class TestServer extends KaraokeServer implements TestRule {

	public TestServer() {
		super(new File("stubs/server/data"));
	}

	/** Binds the third-party account (its type and uid) to the user, as signing up with it does. */
	public void bind(String type, String uuId, String userId) {
		Store.Binding binding = new Store.Binding();
		binding.m_type = type;
		binding.m_uu_id = uuId;
		binding.m_user_id = userId;
		binding.m_token = "";
		getStore().m_bindings.add(binding);
	}

	@Override
	public Statement apply(Statement test, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				AppDriver.prepareDevice();
				start(0);
				AppDriver.pointAt(getPort());
				try {
					test.evaluate();
				} finally {
					stop();
				}
			}
		};
	}
}
