/*
 * Holds the three switches read when a dialog is built: whether a button tap closes it, whether it
 * is cancelable, and whether an outside touch cancels it. getInstance creates one shared instance
 * lazily with double-checked locking, and the setters return this for chaining.
 */
package app.meldelor;

 public class DialogOptions {

    public boolean autoDismiss;
      public boolean cancelable;
      public boolean canceledOnTouchOutside;

    public static volatile DialogOptions instance;

    public static DialogOptions getInstance() {
        if (instance == null) {
            synchronized (DialogOptions.class) {
                if (instance == null) {
                    instance = new DialogOptions();
                }
            }
        }
        return instance;
    }
//点击按钮后自动关闭
    public DialogOptions setAutoDismiss(boolean auto){
        autoDismiss = auto ;
        return this;
    }
     public DialogOptions setCancelable(boolean flag){
         cancelable = flag ;
         return this;
     }
     public DialogOptions setCanceledOnTouchOutside(boolean flag){
         canceledOnTouchOutside = flag ;
         return this;
     }
}
