/*
 * Builds a machine fingerprint string and can return it encoded by DefenceCipher. The string holds
 * selected system properties, the entries of the folders that contain the home and Java install
 * directories, the PATH, and network interface hardware addresses. It then adds the caller's parts
 * and a one-byte XOR of the app name, with fields separated by "|". getDefenceData runs that
 * string through DefenceCipher.encode and returns its bytes in the same charset.
 */
package com.fa13.build.protect;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Logger;

public class ProtectionUtils {
	private static final Logger LOGGER = Logger.getLogger(ProtectionUtils.class.getName());

	private static final String SEPARATOR = "|";
	private static final String[] OS_PROPERTY_NAMES = new String[] {"os.name", "os.version", "user.home", "user.language"};
	private static final String[] JAVA_VERSION_PROPERTY_NAMES = new String[] {"java.version", "java.class.version",
		"java.specification.version", "java.vm.version", "java.vm.specification.version", "java.runtime.version"};
	
	public static byte[] getDefenceData(String appName, Charset charset, String... parts) {
		return new DefenceCipher().encode(getRawDefenceData(appName, charset, parts), charset).getBytes(charset);
	}

	public static String getRawDefenceData(String appName, Charset charset, String... parts) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(buildEnvironmentSummary());
		for (String part : parts) {
			stringBuilder.append(SEPARATOR);
			stringBuilder.append(part);
		}
		stringBuilder.append(SEPARATOR);
		// The byte is appended as its signed decimal value; e.g. for "ab", 0x61^0x62 = 3 is
		// appended as "3".
		stringBuilder.append(checksum(appName, charset));
		stringBuilder.append(SEPARATOR);
		return stringBuilder.toString();
	}
	
	private static StringBuilder buildEnvironmentSummary() {
		StringBuilder stringBuilder = new StringBuilder();
        appendPropertyValues(stringBuilder, OS_PROPERTY_NAMES);

        appendHomeListing(stringBuilder, "user.home");
        appendPropertyValues(stringBuilder, "user.dir");
        appendPropertyValues(stringBuilder, JAVA_VERSION_PROPERTY_NAMES);
        appendHomeListing(stringBuilder, "java.home");

        // "Path" is tried when "PATH" is absent, since environment variable names can differ in
        // case; if neither exists the text "null" is appended.
        String pathString = System.getenv("PATH");
        if (pathString != null) {
            stringBuilder.append(pathString).append(SEPARATOR);
        } else {
            stringBuilder.append(System.getenv("Path")).append(SEPARATOR);
        }

        appendNetworkInterfaces(stringBuilder);
        return stringBuilder;
	}

	private static void appendNetworkInterfaces(StringBuilder stringBuilder) {
		final Enumeration<NetworkInterface> interfaceEnumeration;
		try {
			interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			LOGGER.severe(e.getMessage());
			// No separator follows this text, unlike the per-interface entries.
			stringBuilder.append("unavailable: ").append(e.getMessage());
			return;
		}
        if (interfaceEnumeration != null) {
            while (interfaceEnumeration.hasMoreElements()) {
                NetworkInterface ni = interfaceEnumeration.nextElement();
                byte[] address = hardwareAddressOf(ni);
                // Interfaces with no hardware address, or whose lookup threw, are left out.
                if (address == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (int i = 0; i < address.length; i++) {
                    // %02X prints a byte as its unsigned value, so bytes {0x00, 0x1A, 0xFF} give
                    // "00-1A-FF", with dashes only between bytes.
                    mac.append(String.format("%02X%s", address[i], (i < address.length - 1) ? "-" : ""));
                }
				// Each entry reads name{MAC}, then 1 if virtual or 0 if not, closed by ";".
				stringBuilder.append(ni.getDisplayName())
					.append("{").append(mac).append("}")
					.append(ni.isVirtual() ? "1" : "0")
					.append(";");
            }
        }
	}
	
	private static byte[] hardwareAddressOf(NetworkInterface ni) {
		try {
			return ni.getHardwareAddress();
		} catch (SocketException e) {
			LOGGER.severe(e.getMessage());
			return null;
		}
	}

	private static void appendPropertyValues(StringBuilder stringBuilder, String... propertyNames) {
		for (String propertyName : propertyNames) {
			// A missing property appends "null", so the field count stays fixed.
			stringBuilder.append(System.getProperty(propertyName)).append(SEPARATOR);
		}
	}

	private static void appendHomeListing(StringBuilder stringBuilder, String propertyName) {
		// Lists the parent folder of the path, strips every char that is neither a word char nor a
		// space, then turns spaces into ";": "[docs, my-dir]" becomes "docs;mydir".
		stringBuilder.append(Arrays.toString(new File(System.getProperty(propertyName)).getParentFile()
				.list()).replaceAll("[^\\w ]", "").replaceAll(" ", ";")).append(SEPARATOR);
	}
	
	/**
	 * XORs every byte together; an empty string gives 0.
	 */
	private static byte checksum(String str, Charset charset) {
		byte[] bytes = str.getBytes(charset);
		byte check = 0;
		for (byte b : bytes) {
			check ^= b;
		}
		return check;
    }
	
}
