/*
 * Sets both time fields to the construction time in milliseconds and starts pendingTicks at zero.
 */
package unnamed;

public final class Timer {
   public long lastTickTime = 0L;
   public long currentTime = 0L;
   public long pendingTicks = 0L;

   public Timer() {
      this.currentTime = System.currentTimeMillis();
      this.lastTickTime = this.currentTime;
   }
}
