import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

//=================================================================================
//==Banner========================================================================
//=================================================================================
/**
 * The unregistered-version strip along the bottom of RegMoonStar, with the notice that addBanner
 * prints.
 */
public class Banner extends Canvas {
  private static final String regels[]={
    "Unregistered applet, written by Sam Doe",
    "contact at sam.doe@mail.example",
    "Get the registered version without banner from http://www.applets.example"};
  /**
   * Width the lines are centred in, taken from the constructor rather than from the canvas's own
   * size.
   */
  private int breedte;

  public Banner(int breedte,RegMoonStar origin) {
    this.breedte=breedte;
    setBackground(Color.black);
  };

  public void paint(Graphics g) {
    g.setColor(Color.yellow);
    g.setFont(new Font("Ariel",Font.PLAIN,11));
    // Baselines fall 17 pixels apart, at 17, 34 and 51 for the three lines.
    FontMetrics f=g.getFontMetrics();
    // Each line centred in the strip's width.
    for (int i=0;i<regels.length;i++) g.drawString(regels[i],(breedte-f.stringWidth(regels[i]))/2,17+i*17);
  };
};
