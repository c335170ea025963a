package at.renbetix.toolchain.lib.util;

public final class CoToolchain {

	private CoToolchain() {
		// noop
	}

	/**
	 * Enables/disables dev mode.
	 */
	private static final boolean DEV_MODE = Boolean.valueOf(System.getProperty("dev.mode", "false"));

	static {
		if (DEV_MODE) {
			Console.info("toolchain running in dev mode...\n");
		}
	}

	/**
	 * Checks if development mode is enabled. Development mode can be activated with {@code -Ddev.mode=true}.
	 *
	 * @return {@code true} if development mode is enabled, otherwise {@code false}.
	 */
	public static boolean isDevModeEnabled() {
		return DEV_MODE;
	}

	/**
	 * Determines the factory base URL depending on whether development mode is enabled or not.
	 */
	public static String getFactoryBaseUrl() {
		return "https://www.toolchain-vendor.example/support" + (DEV_MODE ? "_dev" : "");
	}

}
