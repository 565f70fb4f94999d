// Stand-in for Fortumo's payment request, which no registry serves: the Intent of the pay screen.
package mp;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {
	private final Intent _intent;

	private PaymentRequest(Intent intent) {
		_intent = intent;
	}

	public Intent toIntent(Context context) {
		return new Intent(_intent).setPackage(context.getPackageName());
	}

	public static class PaymentRequestBuilder {
		private final Intent _intent = new Intent("mp.PAY");

		public PaymentRequestBuilder setService(String serviceId, String appSecret) {
			_intent.putExtra("service_id", serviceId).putExtra("app_secret", appSecret);
			return this;
		}

		public PaymentRequestBuilder setProductName(String productName) {
			_intent.putExtra("product_name", productName);
			return this;
		}

		public PaymentRequest build() {
			return new PaymentRequest(new Intent(_intent));
		}
	}
}
