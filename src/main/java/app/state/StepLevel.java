/*
 * Ordered steps 0 to 10, each with a terminal flag; STEP_10 and STEP_10_FINAL share step 10.
 * nextStep moves through STEPS by index and stops at a terminal step. isBefore compares step
 * numbers and applies a tie rule when they are equal.
 */
package app.state;

public class StepLevel {
    public static final StepLevel STEP_0     = new StepLevel(0, false);
    public static final StepLevel STEP_1     = new StepLevel(1, true);
    public static final StepLevel STEP_2     = new StepLevel(2, false);
    public static final StepLevel STEP_3     = new StepLevel(3, true);
    public static final StepLevel STEP_4     = new StepLevel(4, false);
    public static final StepLevel STEP_5     = new StepLevel(5, true);
    public static final StepLevel STEP_6     = new StepLevel(6, false);
    public static final StepLevel STEP_7     = new StepLevel(7, true);
    public static final StepLevel STEP_8     = new StepLevel(8, false);
    public static final StepLevel STEP_9     = new StepLevel(9, true);
    public static final StepLevel STEP_10        = new StepLevel(10, false);
    public static final StepLevel STEP_10_FINAL  = new StepLevel(10, true);
    /**
     * nextStep indexes this array by step + 1, so index n must hold STEP_n for 0 to 10, with
     * STEP_10_FINAL at 11.
     */
    public static final StepLevel[] STEPS =  {
            STEP_0,
            STEP_1,
            STEP_2,
            STEP_3,
            STEP_4,
            STEP_5,
            STEP_6,
            STEP_7,
            STEP_8,
            STEP_9,
            STEP_10,
            STEP_10_FINAL,
    };
    public final int step;
    public final boolean terminal;

    public StepLevel(int step, boolean terminal) {
        this.step = step;
        this.terminal = terminal;
    }


    /**
     * Equal steps count as before when this step is non-terminal or is STEP_9. For example,
     * STEP_10.isBefore(STEP_10_FINAL) is true, STEP_10_FINAL.isBefore(STEP_10) is false, and
     * STEP_9.isBefore(STEP_9) is true.
     */
    public boolean isBefore(StepLevel step){
        return (this.step < step.step)
                || ((!this.terminal || STEP_9 == this) && this.step == step.step);
    }

    /**
     * Terminal steps return themselves, so nextStep on STEP_1 stays at STEP_1. STEP_10 reads
     * STEPS[11], which is STEP_10_FINAL.
     */
    public StepLevel nextStep(){
        if(terminal){
            return this;
        }
        return STEPS[step + 1];
    }
}
