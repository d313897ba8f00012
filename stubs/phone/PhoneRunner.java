// Stands in for the phone: the Robolectric runner that hosts the app as the phone does.
package phone;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes in its sandbox, so the J2ME-on-Android layer
 * (javax.microedition, whose MIDlet is an Activity) would see another android.* than the app.
 * This runner loads javax.microedition.* in the sandbox too. Every Robolectric test of the game
 * runs with @RunWith(PhoneRunner.class). Each test gets a fresh sandbox, as a fresh start of the
 * app, and its activity is finished after the test, so that the game loop ends.
 */
public class PhoneRunner extends RobolectricTestRunner
{
	public PhoneRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		b.doNotAcquireClass("phone.PhoneRunner." + method.getDeclaringClass().getName() + "." + method.getName());
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			public boolean shouldAcquire(String name)
			{
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}

	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod)
	{
		try {
			Class<?> c = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("javax.microedition.midlet.MIDlet");
			Object midlet = c.getField("instance").get(null);
			if (midlet != null)
				c.getMethod("finish").invoke(midlet);
		} catch (Exception e) {
		}
		super.afterTest(method, bootstrappedMethod);
	}
}
