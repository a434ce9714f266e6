package com.example.loginform2;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int ic_launcher_background = 2130771969;
		public static final int ic_launcher_foreground = 2130771970;

		private drawable() {
		}
	}

	public static final class layout {
		public static final int activity_main = 2130837504;

		private layout() {
		}
	}

	public static final class mipmap {
		public static final int ic_launcher = 2130903040;
		public static final int ic_launcher_round = 2130903041;

		private mipmap() {
		}
	}

	public static final class string {
		public static final int app_name = 2130968576;

		private string() {
		}
	}
}
