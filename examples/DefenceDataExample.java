import com.fa13.build.protect.ProtectionUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** A caller's use: the program's name is the first argument, its own parts are the rest. */
public class DefenceDataExample {
	public static void main(String[] args) {
		Charset charset = StandardCharsets.ISO_8859_1;
		// With no arguments this throws; a single argument leaves the parts array empty.
		String appName = args[0];
		String[] parts = Arrays.copyOfRange(args, 1, args.length);
		System.out.println(ProtectionUtils.getRawDefenceData(appName, charset, parts));
		// The encoded bytes are not readable text, so they are printed as Base64.
		System.out.println(Base64.getEncoder().encodeToString(ProtectionUtils.getDefenceData(appName, charset, parts)));
	}
}
