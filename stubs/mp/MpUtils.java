// Stand-in for Fortumo's in-app payments library, which no registry serves.
package mp;

public class MpUtils {
	public static final int MESSAGE_STATUS_BILLED = 2;
}
