package com.belnofen.downloadtools.app;

import java.util.Map;

/**
 * The app's global config: the update/config document's address and, once it has arrived, its
 * "config" values.
 */
public class RemoteConfig {
    /** The config of the last update document, or null before one arrived. */
    public static Config config;

    /** The update/config document. */
    public static String updateUrl() {
        return "https://app.example/update.json";
    }

    public static class Config {
        private final String help, shareText, qq;

        public Config(String help, String shareText, String qq) {
            this.help = help;
            this.shareText = shareText;
            this.qq = qq;
        }

        /** The config of the update document's "config" object (help, shareText, qq), or null. */
        public static Config of(Map<?, ?> config) {
            return config == null ? null : new Config(String.valueOf(config.get("help")),
                    String.valueOf(config.get("shareText")), String.valueOf(config.get("qq")));
        }

        public String getHelp() {
            return help;
        }

        public String getShareText() {
            return shareText;
        }

        public String getQq() {
            return qq;
        }
    }
}
