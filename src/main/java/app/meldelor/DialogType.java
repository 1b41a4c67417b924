/*
 * Both constants start with the same shared DialogOptions, so changing its fields affects both
 * until setOptions gives one its own.
 */
package app.meldelor;

public enum DialogType {
    Cancelable(DialogOptions.getInstance()),
    UnCancelable(DialogOptions.getInstance());
    public DialogOptions options;

    DialogType(DialogOptions opt) {
         options = opt;
    }
    public synchronized void setOptions(DialogOptions opt){
            options = opt;
    }
}
