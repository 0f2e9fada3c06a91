/*
 * Draws a full-screen loading view with a status line, a subtitle and a 100-unit progress bar. A
 * frame is drawn and presented only when setProgress receives a new value, so text changes show up
 * on the next progress call that differs.
 */
package unnamed;

import ca.solnelin.blockblaster.BlockBlaster;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public final class LoadingScreen {
   private BlockBlaster game;
   public String statusText;
   public String subtitleText;
   private int progress;

   public LoadingScreen() {
   }

   /**
    * Progress starts at 0, so a first call with 0 draws nothing; drawing needs the game, which
    * only the other constructor sets.
    */
   public final void setProgress(int newProgress) {
      if(this.progress != newProgress) {
         this.progress = newProgress;
         this.game.processDisplayEvents();
         int width = this.game.getScaledWidth();
         int height = this.game.getScaledHeight();
         int statusWidth = this.game.font.getStringWidth(this.statusText);
         int subtitleWidth = this.game.font.getStringWidth(this.subtitleText);
         Camera.setupOrtho(width, height);
         Tessellator tessellator = Tessellator.instance;
         tessellator.begin(GL11.GL_TRIANGLE_FAN, 1);
         tessellator.setColor(0);
         tessellator.vertex(0.0F, 0.0F, 0.0F);
         tessellator.vertex((float)width, 0.0F, 0.0F);
         tessellator.setColor(3158112);
         tessellator.vertex((float)width, (float)height, 0.0F);
         tessellator.vertex(0.0F, (float)height, 0.0F);
         tessellator.draw();
         this.game.font.drawString(this.statusText, width / 2 - statusWidth / 2, height / 2 - 20);
         this.game.font.drawString(this.subtitleText, width / 2 - subtitleWidth / 2, height / 2);
         BoxRenderer.drawRect(width / 2 - 50, height / 2 + 13, 100, 16777215);
         // The fill is newProgress units wide, so it matches the 100-unit track only for values
         // from 0 to 100.
         BoxRenderer.drawRect(width / 2 - 50, height / 2 + 13, newProgress, 6741350);
         Display.update();
      }
   }

   public LoadingScreen(BlockBlaster game) {
      this();
      this.statusText = "";
      this.subtitleText = "";
      this.progress = 0;
      this.game = game;
   }
}
