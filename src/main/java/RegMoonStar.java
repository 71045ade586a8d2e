/*
 * Applet that shows a game component on the left, a side panel of five choice lists and four
 * buttons on the right, and a 60-pixel banner strip along the bottom. init reads colours, picture
 * counts and labels from applet parameters, loads images through one MediaTracker, and paints the
 * panel's labels, score and highscore into an off-screen image that paint copies to the screen.
 * The first button copies the list choices into the send* fields, loads that picture set and
 * background on demand through loadFoto, then hands the settings to cs and restarts it.
 * adjustScore is the only place that changes score or highscore and redraws the panel image.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class RegMoonStar extends Applet implements ActionListener, ItemListener {

    private Banner ban;
    private Dimension dim;
    private Color achterkleur, voorkleur;
    public boolean sound;
    /**
     * The send* fields hold the settings last passed to cs; init starts them at picture set 0,
     * difficulty 3, background 0, time 200 and length 4.
     */
    private int highscore, score, sendfoto, senddif, sendbg, sendtijd, sendlengte;
    /**
     * foto is indexed by style, then picture; a row's slot 0 stays null until loadFoto fills that
     * row, and loadFoto uses this to skip rows it has already loaded. Each achterfoto row holds a
     * bgpic image and an fgpic image.
     */
    public Image[][] foto, achterfoto;
    public MediaTracker mt;
    public RegCStar cs;
    private Image gebuf, achterpic;
    public Image iconpic;
    public Image buffer;
    private Graphics gbuf;

    private Choice[] lijsten;
    private Button[] knoppen;
    public RegAboutMoon aboutie;

    public void init() {

        score = 0;
        highscore = 0;
        sound = false;

        dim = getSize();
        // Reserves the bottom 60 pixels for the banner, which addBanner places at the full height
        // minus 60; gebuf and paint cover only the area above it.
        dim.height -= 60;


        // These colour parameters must be present and numeric, or parseInt throws; Color also
        // throws for values outside 0 to 255.
        achterkleur = new Color(Integer.parseInt(getParameter("bgcolorRed")), Integer.parseInt(getParameter("bgcolorGreen")), Integer.parseInt(getParameter("bgcolorBlue")));
        voorkleur = new Color(Integer.parseInt(getParameter("fgcolorRed")), Integer.parseInt(getParameter("fgcolorGreen")), Integer.parseInt(getParameter("fgcolorBlue")));
        setBackground(achterkleur);
        // With the null layout every component is placed only by its setBounds call.
        setLayout(null);

        gebuf = createImage(dim.width, dim.height);
        gbuf = gebuf.getGraphics();

        foto = new Image[Integer.parseInt(getParameter("HowManyPicsStyles"))][];
        for (int i = 0; i < foto.length; i++) {
            // One extra slot per style: with HowManyPics1 = 8, row 0 gets 9 slots, filled from
            // pic1nr0.gif to pic1nr8.gif.
            foto[i] = new Image[Integer.parseInt(getParameter("HowManyPics" + (i + 1))) + 1];
        }
        achterfoto = new Image[Integer.parseInt(getParameter("HowManyBgPics"))][2];
        mt = new MediaTracker(this);

        achterpic = getImage(getDocumentBase(), "basepic.jpg");
        iconpic = getImage(getDocumentBase(), "moonicon.gif");
        mt.addImage(achterpic, 0);
        mt.addImage(iconpic, 1);

        try {
            // Must finish before adjustScore draws achterpic into gebuf, so the first panel
            // drawing uses fully loaded images.
            mt.waitForAll();
        } catch (InterruptedException e) {
            showStatus("Error with loading basepic");
        }


        sendfoto = 0;
        senddif = 3;
        sendbg = 0;
        sendtijd = 200;
        sendlengte = 4;
        adjustScore(0, false);
        // Loads style 0 and background 0 before cs is built.
        loadFoto();

        buffer = createImage(200, 400);
        cs = new RegCStar(this, senddif, sendfoto, sendbg, sendtijd, sendlengte);
        cs.setBounds(20, 25, 200, 400);
        cs.nieuwevar(3, 0, 0, 200, 3, true);
        add(cs);

        lijsten = new Choice[5];
        for (int i = 0; i < 5; i++) lijsten[i] = new Choice();

        // Items 3 to 10, so selected index i means a length of 3 + i; select(1) below gives 4,
        // matching sendlengte.
        for (int i = 3; i <= 10; i++) lijsten[0].addItem(Integer.toString(i));
        // The step is 50 up to 400, then 100, giving 50..400 (indices 0 to 7) and 500..1000;
        // select(3) below picks "200", matching sendtijd.
        for (int i = 50; i <= 1000; i += (i >= 400 ? 100 : 50)) lijsten[1].addItem(Integer.toString(i));
        for (int i = 1; i <= foto.length; i++) lijsten[3].addItem(getParameter("NamePics" + i));
        // Fills list 2 for style 0; select(0) below picks "3", matching senddif.
        vulindif();
        for (int i = 1; i <= achterfoto.length; i++) lijsten[4].addItem(getParameter("NameBgPic" + i));

        for (int i = 0; i < 5; i++) {
            lijsten[i].setBounds(230, 90 + i * 55, 200, 20);
            lijsten[i].addItemListener(this);
            add(lijsten[i]);
        }

        lijsten[0].select(1);
        lijsten[1].select(3);
        lijsten[2].select(0);

        knoppen = new Button[4];

        knoppen[0] = new Button(getParameter("tag6"));
        knoppen[1] = new Button(getParameter("tag7"));
        knoppen[2] = new Button("Help");
        knoppen[3] = new Button(getParameter("tag10"));

        knoppen[0].setBounds(230, 345, 200, 20);
        knoppen[1].setBounds(230, 375, 200, 20);
        knoppen[2].setBounds(335, 405, 95, 20);
        knoppen[3].setBounds(230, 405, 95, 20);

        for (int i = 0; i < 4; i++) {
            knoppen[i].addActionListener(this);
            add(knoppen[i]);
        }
        addBanner();
    }

    /**
     * Builds only the image sets still missing, using tracker IDs 1 and 2 for the background pair
     * and i + 3 for picture i, then blocks in waitForAll until every tracked image is done.
     */
    public void loadFoto() {
        try {
            if (achterfoto[sendbg][0] == null) {
                achterfoto[sendbg][0] = getImage(getDocumentBase(), "bgpic" + (sendbg + 1) + ".jpg");
                achterfoto[sendbg][1] = getImage(getDocumentBase(), "fgpic" + (sendbg + 1) + ".jpg");
                mt.addImage(achterfoto[sendbg][0], 1);
                mt.addImage(achterfoto[sendbg][1], 2);
            }
            if (foto[sendfoto][0] == null) {
                for (int i = 0; i < foto[sendfoto].length; i++) {
                    foto[sendfoto][i] = getImage(getDocumentBase(), "pic" + (sendfoto + 1) + "nr" + i + ".gif");
                    mt.addImage(foto[sendfoto][i], i + 3);
                }
            }
            mt.waitForAll();
        } catch (InterruptedException e) {
            showStatus("Error with loading pictures.");
        }
    }

    /**
     * Skips the default background clear and goes straight to paint, which redraws the whole area
     * from gebuf.
     */
    public void update(Graphics g) {

        paint(g);
    }

    public void paint(Graphics g) {
        if (score == 0) {
            showStatus(getParameter("tag8"));
        } else {
            showStatus("Score: " + score);
        }
        g.drawImage(gebuf, 0, 0, dim.width, dim.height, this);
    }

    public void stop() {
        if ((cs != null) && (cs.thr != null)) {
            cs.thr.stop();
        }
        if (aboutie != null) {
            aboutie.dispose();
            aboutie = null;
        }
    }

    /**
     * Same cleanup as stop; after stop has run, aboutie is already null, so only the cs.thr check
     * repeats.
     */
    public void destroy() {
        if ((cs != null) && (cs.thr != null)) {
            cs.thr.stop();
        }
        if (aboutie != null) {
            aboutie.dispose();
            aboutie = null;
        }
    }

    /**
     * Adds punten to the score. With reset, it first keeps the higher of score and highscore, then
     * zeroes the score. It then redraws the whole side panel into the buffer.
     */
    public void adjustScore(int punten, boolean reset) {
        // Sound plays only for plain additions, never on a reset.
        if (sound && !reset) {
            play(getDocumentBase(), "score.au");
        }
        score += punten;
        if (reset) {
            // punten is added before the comparison: with score 120, highscore 90 and
            // adjustScore(10, true), highscore becomes 130 and score 0.
            if (highscore < score) {
                highscore = score;
            }
            score = 0;
        }
        // The whole panel is repainted from achterpic each time, because gebuf keeps no other
        // record of the old score text.
        gbuf.drawImage(achterpic, 0, 0, dim.width, dim.height, this);
        gbuf.setColor(voorkleur);
        gbuf.setFont(new Font("Ariel", Font.PLAIN, 15));
        for (int i = 0; i < 5; i++) {
            // Labels tag1 to tag5 go at y = 83, 138, 193, 248 and 303, each 7 pixels above its
            // list at 90 + i * 55.
            gbuf.drawString(getParameter("tag" + (i + 1)), 240, 83 + i * 55);
        }
        gbuf.setFont(new Font("Ariel", Font.BOLD, 20));
        FontMetrics metrics = gbuf.getFontMetrics();
        gbuf.drawString("Score:", 282, 39);
        // Right-aligns the number to x = 428: a string 30 pixels wide starts at 398.
        gbuf.drawString(Integer.toString(score), 428 - metrics.stringWidth(Integer.toString(score)), 39);

        gbuf.setColor(voorkleur);
        gbuf.setFont(new Font("Ariel", Font.PLAIN, 13));
        metrics = gbuf.getFontMetrics();
        gbuf.drawString("Highscore:", 282, 56);
        gbuf.drawString(Integer.toString(highscore), 428 - metrics.stringWidth(Integer.toString(highscore)), 56);
        repaint();
    }

    public void vulindif() {
        // Appends difficulties 3 up to the row length minus 1: a row of 9 slots gives six items, 3
        // to 8, and index k stands for 3 + k. It never clears the list first, so callers other
        // than init must empty it beforehand.
        for (int i = 3; i < foto[sendfoto].length; i++) {
            lijsten[2].addItem(Integer.toString(i));
        }
    }

    public void actionPerformed(ActionEvent e) {

        // Acts only when cs.neinde is false or cs.pauze is true.
        if ((knoppen[0] == e.getSource()) && ((!cs.neinde) || (cs.pauze))) {
            sendlengte = 3 + lijsten[0].getSelectedIndex();
            sendtijd = Integer.parseInt(lijsten[1].getSelectedItem());
            senddif = 3 + lijsten[2].getSelectedIndex();
            sendfoto = lijsten[3].getSelectedIndex();
            sendbg = lijsten[4].getSelectedIndex();
            showStatus("Loading new pictures...");
            // Runs before nieuwevar, so the chosen images are loaded before cs receives the new
            // indices.
            loadFoto();
            if (score == 0) {
                showStatus(getParameter("tag8"));
            } else {
                showStatus("Score: " + score);
            }
            cs.nieuwevar(senddif, sendfoto, sendbg, sendtijd, sendlengte, false);
            add(knoppen[1]);
            cs.herstart();
        }

        if ((knoppen[1] == e.getSource()) && ((!cs.neinde) || (cs.pauze))) {
            // Sends the same fixed values as init, leaving the lists and send* fields unchanged.
            cs.nieuwevar(3, 0, 0, 200, 3, true);
            cs.herstart();
        }

        if (knoppen[2] == e.getSource()) {
            // The help window is created once; later presses only show it again if it is hidden,
            // and the sound plays only in those two cases.
            if (aboutie == null) {
                aboutie = new RegAboutMoon("Help", this, achterkleur, voorkleur);
                if (sound) play(getDocumentBase(), "about.au");
            } else {
                if (!(aboutie.isVisible())) {
                    aboutie.setVisible(true);
                    if (sound) play(getDocumentBase(), "about.au");
                }
            }
        }

        if (knoppen[3] == e.getSource()) {
            // While sound is off the label reads tag10, while it is on it reads tag11, so it is
            // set before sound flips.
            if (sound) {
                knoppen[3].setLabel(getParameter("tag10"));
            } else {
                knoppen[3].setLabel(getParameter("tag11"));
            }
            sound = !sound;
            // Focus goes back to cs after the sound toggle and, in itemStateChanged, after every
            // list change.
            cs.requestFocus();
        }
    }

    public void itemStateChanged(ItemEvent e) {

        // Styles can have different picture counts, so list 2 is cleared and refilled for the new
        // style.
        if (lijsten[3] == e.getSource()) {
            sendfoto = lijsten[3].getSelectedIndex();
            int vorig = lijsten[2].getSelectedIndex();
            lijsten[2].removeAll();
            vulindif();
            // List 2 now has length minus 3 items; if the old index no longer fits, the last item
            // is chosen. For example, old index 5 with a new row length of 7 gives 4 items, so
            // index 3 is selected.
            if (vorig < (foto[sendfoto].length - 3)) {
                lijsten[2].select(vorig);
            } else {
                lijsten[2].select(foto[sendfoto].length - 4);
            }
        }

        if (cs != null) {
            cs.requestFocus();
        }
    }

    public void addBanner() {
        System.out.println("\n**********************************************************************************");
        System.out.println("* Unregistered applet, written by Sam Doe, contact at sam.doe@mail.example       *");
        System.out.println("* Get the registerd version without banner from http://www.applets.example       *");
        System.out.println("* Removal of banner without registration is punishable in a court of law.        *");
        System.out.println("**********************************************************************************\n");
        // This local dim shadows the field and uses the full height, placing the banner in the 60
        // pixels left out of the drawing area.
        Dimension dim = getSize();
        ban = new Banner(dim.width, this);
        ban.setBounds(0, dim.height - 60, dim.width, 60);
        add(ban);
    }
}
