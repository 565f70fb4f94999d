// Stand-in for Fortumo's payment response, which no registry serves: it reads the pay screen's
// answer. An answer with no billing data is not billed (status 0).
package mp;

import android.content.Intent;

public class PaymentResponse {
	private final Intent _data;

	public PaymentResponse(Intent data) {
		_data = data == null ? new Intent() : data;
	}

	public int getBillingStatus() {
		return _data.getIntExtra("billing_status", 0);
	}

	public String getProductName() {
		return _data.getStringExtra("product_name");
	}

	public String getPaymentCode() {
		return _data.getStringExtra("payment_code");
	}
}
