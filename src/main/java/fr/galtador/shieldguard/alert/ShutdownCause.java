package fr.galtador.shieldguard.alert;

/** Why a shield stopped protecting, as reported in the alert subtitle. */
public enum ShutdownCause {

    DEPLETED("shieldguard.subtitle.depleted"),
    JAMMED("shieldguard.subtitle.jammed");

    /**
     * Subtitle translation key. AlertService passes the remaining seconds as its only argument.
     */
    public final String key;

    ShutdownCause(String key) {
        this.key = key;
    }
}
