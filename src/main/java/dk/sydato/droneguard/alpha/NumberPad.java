/*
 * Applies one keypad label to the typed text and returns the new text, leaving it unchanged for
 * unknown labels.
 */
package dk.sydato.droneguard.alpha;

class NumberPad {
    static String press(String current, String label) {
        if (L.t("Slet").equals(label)) return ""; if ("⌫".equals(label)) return current.isEmpty()?current:current.substring(0,current.length()-1); if ("±".equals(label)) return current.startsWith("-")?current.substring(1):"-"+current;
        // A comma is added only once: "" becomes "0,", "-" becomes "-0,", and digits stop at 12
        // characters.
        if (",".equals(label)) return current.contains(",")||current.contains(".")?current:current.isEmpty()?"0,":"-".equals(current)?"-0,":current+","; if (label.matches("[0-9]") && current.length() < 12) return current+label; return current;
    }
}
