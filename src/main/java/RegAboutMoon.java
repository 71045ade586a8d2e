/*
 * Shows a fixed-size help window with scoring rules and key controls, drawn in the colours passed
 * in. The Ok button and the window's close box both hide the window and give keyboard focus back
 * to the game canvas ms.cs.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

//=================================================================================
//==RegAboutMoon==================================================================
//=================================================================================
public class RegAboutMoon extends Frame implements ActionListener, WindowListener{
  private RegMoonStar ms;
  private Color achterkleur, voorkleur;
  private Button knopie;

  public RegAboutMoon(String titel,RegMoonStar origin,Color kleur,Color tekst) {
    super(titel);
    ms = origin;
    achterkleur = kleur;
    voorkleur = tekst;
    addWindowListener(this);
    setBackground(achterkleur);
    setResizable(false);
    setIconImage(ms.iconpic);
    setLayout(null);
    setSize(270,360);
    Dimension scrn = getToolkit().getScreenSize();
    // Centres the 270x360 window by subtracting half its size. On a 1920x1080 screen this gives
    // (825,360).
    setLocation(scrn.width/2-135,scrn.height/2-180);
    setVisible(true);
    // With the null layout set above, the button depends entirely on these fixed bounds.
    knopie=new Button("Ok");
    knopie.setBounds(105,310,60,20);
    add(knopie);
    knopie.addActionListener(this);
  };

  public void actionPerformed(ActionEvent event) {
    setVisible(false);
    ms.cs.requestFocus();
  };

  /**
   * All text sits at fixed pixel positions, spaced 25 pixels apart, inside the 270x360 frame.
   */
  public void paint(Graphics g) {
    g.setColor(voorkleur);
    g.setFont(new Font("Ariel",Font.PLAIN,15));
    g.drawString("Scoring points:",20,40);
    g.drawString("Put 3 of the same colour in a row",30,65);
    g.drawString("and they will disappear.",30,90);
    g.drawString("You will get points for it, depending",30,115);
    g.drawString("on the difficulty of the settings.",30,140);
    g.drawString("Controls:",20,175);
    g.drawString("up = arrow up or numpad 8",30,200);
    g.drawString("down = arrow down or numpad 5",30,225);
    g.drawString("left = arrow left or numpad 4",30,250);
    g.drawString("right = arrow right or numpad 6",30,275);
    g.drawString("pauze = space or numpad 0",30,300);
  };

//Om de windowListener interface correct te implementeren
  public void windowClosed(WindowEvent event) {};
  public void windowDeiconified(WindowEvent event) {};
  public void windowIconified(WindowEvent event) {};
  public void windowActivated(WindowEvent event) {};
  public void windowDeactivated(WindowEvent event) {};
  public void windowOpened(WindowEvent event) {};


  /**
   * Hides the frame instead of disposing it, as the Ok button does, and returns focus so the game
   * keys work again.
   */
  public void windowClosing(WindowEvent event) {
    setVisible(false);
    ms.cs.requestFocus();
  };
};
