package start;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part. The platform lets an app that targets an SDK below 21 bind a service by an
 * implicit intent, as DRMLicensing binds the licence service; Robolectric refuses every implicit
 * service intent, so this shadow keeps its check for newer targets only. robolectric.properties
 * installs it.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl {

	/**
	 * From target SDK 21 (LOLLIPOP) on, Robolectric's own check runs; below that, implicit service
	 * intents are let through.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
