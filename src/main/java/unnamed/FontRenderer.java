/*
 * Draws text from a 16-by-16 grid of 8-pixel glyphs in one texture, with per-glyph widths measured
 * from the same image. The constructor uploads the image through TextureLoader and scans it for
 * widths. drawString then emits a shadow pass and a main pass of textured triangles, and
 * getStringWidth adds up the same widths. An ampersand followed by a character changes the colour
 * while drawing and is skipped while measuring.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL11;

public final class FontRenderer {
	private int textureId;
	private int[] charWidths = new int[256];
	/**
	 * Maps 15 consecutive code points, starting at 9786, to glyph slots 1 to 15.
	 */
	private static HashMap altChars = new HashMap();

	static {
		int codePoint = 9786;
		for(int colorChar = 1; colorChar < 16; ++colorChar) {
			altChars.put(Character.valueOf((char)codePoint++), Character.valueOf((char)colorChar));
		}

	}

	public FontRenderer(TextureLoader textureLoader, String imagePath) {
		this.textureId = textureLoader.loadTexture(imagePath);
		this.loadCharWidths(imagePath);
	}

	private void loadCharWidths(String imagePath) {
		try {
			BufferedImage image = ImageIO.read(this.getClass().getResource(imagePath));

			for(int y = 0; y < 16; ++y) {
				for(int x = 0; x < 16; ++x) {
					BufferedImage subImage = image.getSubimage(x << 3, y << 3, 8, 8);
					// The width is the rightmost inked column plus two, taken over all rows. Ink
					// ending at column 4 gives 6, and a blank cell gives 2 because column 0 is
					// never tested.
					int width = 1;

					for(int row = 0; row < 8; ++row) {
						int rowWidth = 9;

						for(int column = 7; column > 0 && (subImage.getRGB(column, row) & -16777216) == 0; --column) {
							--rowWidth;
						}

						if(width < rowWidth) {
							width = rowWidth;
						}
					}

					this.charWidths[x + (y << 4)] = width;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private char glyphFor(char c) {
		// Characters below 256 index the grid directly; other characters go through altChars and
		// fall back to '?'.
		if(c < this.charWidths.length) {
			return c;
		}

		Character altChar = (Character)altChars.get(Character.valueOf(c));
		return altChar == null ? '?' : altChar.charValue();
	}

	private void drawStringInternal(String str, int x, int y, int color, boolean shadow) {
		if(shadow) {
			// The shadow pass replaces the caller's colour with a fixed one.
			color = 4144959;
		}

		char[] chars = str.toCharArray();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureId);
		Tessellator tessellator = Tessellator.instance;
		tessellator.begin(GL11.GL_TRIANGLES, 3);
		tessellator.setColor((float)(color >> 16 & 255) / 255.0F, (float)(color >> 8 & 255) / 255.0F, (float)(color & 255) / 255.0F);
		int curX = 0;

		for(int i = 0; i < chars.length; ++i) {
			Character character = Character.valueOf(this.glyphFor(chars[i]));

			int charWidth = this.charWidths[character.charValue()];
			float charPosX;
			float charPosY;
			float charSizeX;
			float charSizeY;
			// "&" followed by a hex digit switches the text colour
			if(character.charValue() == 38 && chars.length > i + 1) {
				int colorIndex = "0123456789abcdef".indexOf(chars[i + 1]);
				// Of the three low bits of the index, bit 0 sets blue, bit 1 green and bit 2 red,
				// each at 191, and bit 8 adds 64 to all channels. So 'c' (12) gives red 255 with
				// green and blue 64, which the shadow pass quarters to 63 and 16. A non-hex
				// character yields -1, which gives 255 on every channel.
				int brightness = (colorIndex & 8) << 3;
				if(shadow) {
					charPosX = (float)((colorIndex & 1) * 191 + brightness >> 2) / 255.0F;
					charPosY = (float)((colorIndex >> 1 & 1) * 191 + brightness >> 2) / 255.0F;
					charSizeX = (float)((colorIndex >> 2 & 1) * 191 + brightness >> 2) / 255.0F;
				}else {
					charPosX = (float)((colorIndex & 1) * 191 + brightness) / 255.0F;
					charPosY = (float)((colorIndex >> 1 & 1) * 191 + brightness) / 255.0F;
					charSizeX = (float)((colorIndex >> 2 & 1) * 191 + brightness) / 255.0F;
				}

				// Here charSizeX, charPosY and charPosX hold red, green and blue rather than glyph
				// coordinates.
				tessellator.setColor(charSizeX, charPosY, charPosX);
				++i;
			}else {
				// This is the glyph cell's origin in texture pixels, divided by 128 for UVs; 'A'
				// (65) sits at column 1, row 4, so u is 8/128 and v is 32/128.
				charSizeX = (float)((character.charValue() & 15) << 3);
				charSizeY = (float)(character.charValue() >> 4 << 3);
				charPosX = 128.0F;
				charPosY = 128.0F;
				tessellator.addVertexWithUV((float)(x + curX), (float)(y + 8), 0.0F, charSizeX / charPosX, (charSizeY + 8.0F) / charPosY);
				tessellator.addVertexWithUV((float)(x + curX + 8), (float)(y + 8), 0.0F, (charSizeX + 8.0F) / charPosX, (charSizeY + 8.0F) / charPosY);
				tessellator.addVertexWithUV((float)(x + curX + 8), (float)y, 0.0F, (charSizeX + 8.0F) / charPosX, charSizeY / charPosY);
				tessellator.addVertexWithUV((float)(x + curX + 8), (float)y, 0.0F, (charSizeX + 8.0F) / charPosX, charSizeY / charPosY);
				tessellator.addVertexWithUV((float)(x + curX), (float)y, 0.0F, charSizeX / charPosX, charSizeY / charPosY);
				tessellator.addVertexWithUV((float)(x + curX), (float)(y + 8), 0.0F, charSizeX / charPosX, (charSizeY + 8.0F) / charPosY);
				// The pen advances by the measured width rather than 8, so narrow glyphs' quads
				// overlap the next one.
				curX += charWidth;
			}
		}

		tessellator.draw();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}

	public final void drawString(String str, int x, int y) {
		// The shadow is drawn first, one pixel down and right, so the main pass lands on top of
		// it.
		this.drawStringInternal(str, x + 1, y + 1, 16777215, true);
		this.drawStringInternal(str, x, y, 16777215, false);
	}

	public final int getStringWidth(String str) {
		int width = 0;
		char[] chars = str.toCharArray();

		for(int i = 0; i < chars.length; ++i) {
			// Must skip '&' codes exactly as drawing does so measured width matches.
			if(chars[i] == 38 && chars.length > i + 1) {
				++i;
			}else {
				width += this.charWidths[this.glyphFor(chars[i])];
			}
		}

		return width;
	}
}
