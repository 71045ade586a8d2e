/*
 * Runs a falling-block game on a 10x20 grid of 20-pixel cells, which is the 200x400 area drawn.
 * Each piece is a worm of sendlengte coloured segments. A worker thread moves it one cell every
 * sendtijd milliseconds in the direction set by the keys. When the worm is blocked, stopworm marks
 * every line of three or more equal colours through its segments, scores and clears them, and
 * spawns the next worm. Painting goes into the shared ms.buffer first and is then copied in one
 * draw.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Random;

//=================================================================================
//==RegCStar======================================================================
//=================================================================================
public class RegCStar extends Canvas implements Runnable, KeyListener {
  private RegMoonStar ms;
  private static final int BLOKPIXELS = 20;
  private static final int BLOKHOR = 10;
  private static final int BLOKVER = 20;
  private static final int OPEENRIJ = 3;
  private int senddif,sendfoto,sendbg,sendtijd,sendlengte;
  private int richting;
  private int level;
  /**
   * Cells in tabel are -1 for empty, 1..senddif for a colour, and 0 for a just-cleared cell. Each
   * worm row holds colour, grid row and grid column, and row -1 means that segment is still above
   * the board.
   */
  private int tabel[][], worm[][];
  /**
   * Holds the settings waiting to be applied (colours, image set, background, delay, length).
   * changevar copies them in when verander is set.
   */
  private int verandering[];
  public Thread thr;
  private Graphics gbuf;
  private boolean keyrdy,verander;
  public boolean neinde,arcade,pauze;

  public RegCStar(RegMoonStar origin,int dif,int beeld,int bg,int tijd,int lengte){
    ms = origin;
    senddif=dif;
    sendfoto=beeld;
    sendbg=bg;
    sendtijd=tijd;
    sendlengte=lengte;
    gbuf=ms.buffer.getGraphics();
    verander=false;
    arcade=false;
    pauze=false;
    level=0;
    verandering=new int[5];
    tabel=new int[BLOKVER][BLOKHOR];
    worm=new int[sendlengte][3];
    addKeyListener(this);
    gbuf.drawImage(ms.achterfoto[sendbg][0],0,0,200,400,this);
    neinde=false;
    keyrdy=true;
  };

  /**
   * The new worm starts above column 5 moving down (richting 2), and it enters the board one
   * segment per step.
   */
  public void randomeer() {
    if (verander) changevar();
    Random gen = new Random();
    for (int i=0;i<sendlengte;i++){
      worm[i][0]=Math.abs(gen.nextInt()%senddif)+1;//geen 0 genereren (is blanco)
      worm[i][1]=-1;
      worm[i][2]=5;
    };
    richting=2;
  };

  public void beweeg() {
    int beweegy=worm[0][1],beweegx=worm[0][2];
    if (richting==0) beweegy--;
    if (richting==1) beweegx++;
    if (richting==2) beweegy++;
    if (richting==3) beweegx--;
    // A cell counts as blocked if it is outside the grid or holds any value 0 or above.
    if (beweegy<0 || beweegx<0 || beweegy>=BLOKVER || beweegx>=BLOKHOR || tabel[beweegy][beweegx]>=0) stopworm();
    else {
      // Clears the tail's cell, then shifts every segment into the cell of the one before it and
      // writes its colour there.
      if (worm[sendlengte-1][1]>=0) tabel[worm[sendlengte-1][1]][worm[sendlengte-1][2]]=-1;
      for (int i=sendlengte-1;i>0;i--){
        worm[i][1]=worm[i-1][1];
        worm[i][2]=worm[i-1][2];
        if (worm[i][1]>=0) tabel[worm[i][1]][worm[i][2]]=worm[i][0];
      };
      worm[0][1]=beweegy;
      worm[0][2]=beweegx;
      tabel[worm[0][1]][worm[0][2]]=worm[0][0];
    };
  };

  public void stopworm() {
    // If the last segment never reached the board, the game ends: neinde goes false and the thread
    // stops.
    if (worm[sendlengte-1][1]<0) {
      neinde=false;
      repaint();
      keyrdy=true;
      if (thr!=null) thr.stop();
      thr=null;
      return;
    };
    // g counts matching cells in 8 directions, clockwise from up (0 up, 2 right, 4 down, 6 left).
    // A direction stops at the first cell that does not match or at the edge.
    int g[]=new int[8],dx=1;
    boolean vinkjes[]=new boolean[8];
    for (int i=0;i<sendlengte;i++) {
      for (int j=0;j<8;j++) {
        vinkjes[j]=true;
        g[j]=0;
      };
      dx=1;
      while (vinkjes[0] || vinkjes[1] || vinkjes[2] || vinkjes[3] || vinkjes[4] || vinkjes[5] || vinkjes[6] || vinkjes[7]) {
        // Colours are compared modulo senddif so that cells already marked by adding senddif still
        // match. Empty cells (-1) never match.
        if (vinkjes[0] && (((worm[i][1]-dx)>=0) && (tabel[worm[i][1]-dx][worm[i][2]]%senddif==worm[i][0]%senddif))) g[0]++;
        else vinkjes[0]=false;
        if (vinkjes[1] && (((worm[i][1]-dx)>=0) && ((worm[i][2]+dx)<BLOKHOR) && (tabel[worm[i][1]-dx][worm[i][2]+dx]%senddif==worm[i][0]%senddif))) g[1]++;
        else vinkjes[1]=false;
        if (vinkjes[2] && ((worm[i][2]+dx)<BLOKHOR) && (tabel[worm[i][1]][worm[i][2]+dx]%senddif==worm[i][0]%senddif)) g[2]++;
        else vinkjes[2]=false;
        if (vinkjes[3] && (((worm[i][1]+dx)<BLOKVER) && ((worm[i][2]+dx)<BLOKHOR) && (tabel[worm[i][1]+dx][worm[i][2]+dx]%senddif==worm[i][0]%senddif)))g[3]++;
        else vinkjes[3]=false;
        if (vinkjes[4] && ((worm[i][1]+dx)<BLOKVER) && (tabel[worm[i][1]+dx][worm[i][2]]%senddif==worm[i][0]%senddif)) g[4]++;
        else vinkjes[4]=false;
        if (vinkjes[5] && (((worm[i][1]+dx)<BLOKVER) && ((worm[i][2]-dx)>=0) && (tabel[worm[i][1]+dx][worm[i][2]-dx]%senddif==worm[i][0]%senddif)) ) g[5]++;
        else vinkjes[5]=false;
        if (vinkjes[6] && ((worm[i][2]-dx)>=0) && (tabel[worm[i][1]][worm[i][2]-dx]%senddif==worm[i][0]%senddif)) g[6]++;
        else vinkjes[6]=false;
        if (vinkjes[7] && (((worm[i][1]-dx)>=0) && ((worm[i][2]-dx)>=0)) && (tabel[worm[i][1]-dx][worm[i][2]-dx]%senddif==worm[i][0]%senddif)) g[7]++;
        else vinkjes[7]=false;
        dx++;
      };
      // Opposite directions are added together with the segment itself. For example, 1 up plus 1
      // down plus itself makes 3, which reaches OPEENRIJ.
      if ((g[0]+g[4])>=OPEENRIJ-1) {
        tabel[worm[i][1]][worm[i][2]]+=senddif;
        for (int j=1;j<=g[0];j++) tabel[worm[i][1]-j][worm[i][2]]+=senddif;
        for (int j=1;j<=g[4];j++) tabel[worm[i][1]+j][worm[i][2]]+=senddif;
      };
      if ((g[1]+g[5])>=OPEENRIJ-1) {
        tabel[worm[i][1]][worm[i][2]]+=senddif;
        for (int j=1;j<=g[1];j++) tabel[worm[i][1]-j][worm[i][2]+j]+=senddif;
        for (int j=1;j<=g[5];j++) tabel[worm[i][1]+j][worm[i][2]-j]+=senddif;
      };
      if ((g[2]+g[6])>=OPEENRIJ-1) {
        tabel[worm[i][1]][worm[i][2]]+=senddif;
        for (int j=1;j<=g[2];j++) tabel[worm[i][1]][worm[i][2]+j]+=senddif;
        for (int j=1;j<=g[6];j++) tabel[worm[i][1]][worm[i][2]-j]+=senddif;
      };
      if ((g[3]+g[7])>=OPEENRIJ-1) {
        tabel[worm[i][1]][worm[i][2]]+=senddif;
        for (int j=1;j<=g[3];j++) tabel[worm[i][1]+j][worm[i][2]+j]+=senddif;
        for (int j=1;j<=g[7];j++) tabel[worm[i][1]-j][worm[i][2]-j]+=senddif;
      };
    };
    int punt=0;
    // Marked cells are those above senddif. A cell marked more than once still counts once.
    // Example: senddif 3, punt 3, length 3 gives (6-5)*5*3*3 = 45.
    for (int i=0;i<BLOKVER;i++) for (int j=0;j<BLOKHOR;j++) if (tabel[i][j]>senddif) {tabel[i][j]=0;punt++;};
    if (punt>0) ms.adjustScore(((2*punt-5)*5*senddif*sendlengte),false);
    repaint();
    // Cleared cells stay at 0 for one delay so they are drawn with image 0, and only then become
    // empty.
    try {
      Thread.sleep(sendtijd);
    }catch (InterruptedException e){
      System.out.println("test1");
    };
    for (int i=0;i<BLOKVER;i++) for (int j=0;j<BLOKHOR;j++) if (tabel[i][j]==0) tabel[i][j]=-1;
    repaint();
    randomeer();
  };

  public void run(){
    while (neinde){
      try{
        requestFocus();
        keyrdy=true;
        Thread.sleep(sendtijd);
        // Arcade mode changes settings every 500 ticks. Every 2500 ticks it adds a colour, up to
        // the image set's limit, and resets length to 3; otherwise it adds one to the length. The
        // change takes effect at the next worm.
        if (arcade) level++;
        if (arcade && level%500==0){
          if (level%2500==0 && verandering[0]<ms.foto[sendfoto].length-1) {verandering[0]++;verandering[4]=3;}
          else verandering[4]++;
          verander=true;
        };
        beweeg();
        repaint();
      }catch (InterruptedException e){
        System.out.println("test2");
      };
    };
  };

  public void herstart(){
    if (ms.sound) ms.play(ms.getDocumentBase(),"go.au");
    for (int i=0;i<BLOKVER;i++) for (int j=0;j<BLOKHOR;j++) tabel[i][j]=-1;
    // Arcade starts with 3 colours, set 0, background 0, 200 ms and length 3. randomeer applies
    // these at once because nieuwevar sets verander.
    if (arcade) nieuwevar(3,0,0,200,3,true);
    randomeer();
    keyrdy=true;
    neinde=true;
    pauze=false;
    repaint();
    ms.adjustScore(0,true);
    thr=new Thread(this);
    thr.start();
  };

  public void keyPressed(KeyEvent event){
    if (event.getKeyCode()==KeyEvent.VK_NUMPAD0 || event.getKeyCode()==KeyEvent.VK_SPACE){
      if (pauze) onpauzeer();
      else pauzeer();
      return;
    };
    if (!neinde && keyrdy){//neinde false als het spel voorbij is
      herstart();//zet neinde op true
      return;
    };
    if (keyrdy){//hij moet klaar zijn met vorige beweging
      // Blocks further turns until the next tick resets keyrdy, so two quick keys cannot turn the
      // worm back on itself within one step.
      if (neinde) keyrdy=false;
      int nieuwerichting=richting;
      if (event.getKeyCode()==KeyEvent.VK_NUMPAD8 || event.getKeyCode()==KeyEvent.VK_UP) nieuwerichting=0;
      if (event.getKeyCode()==KeyEvent.VK_NUMPAD6 || event.getKeyCode()==KeyEvent.VK_RIGHT) nieuwerichting=1;
      if (event.getKeyCode()==KeyEvent.VK_NUMPAD5 || event.getKeyCode()==KeyEvent.VK_DOWN) nieuwerichting=2;
      if (event.getKeyCode()==KeyEvent.VK_NUMPAD4 || event.getKeyCode()==KeyEvent.VK_LEFT) nieuwerichting=3;
      // Only a turn onto the other axis is taken (even numbers are vertical, odd are horizontal),
      // and only once the head is on the board.
      if (nieuwerichting%2!=richting%2 && worm[0][1]>=0) richting=nieuwerichting;
    };
  };

  public void keyReleased(KeyEvent event){
  };
  public void keyTyped(KeyEvent event){
  };

  public void update(Graphics g){
    paint(g);//om update te bypassen
  };

  public void paint(Graphics g){
    if (pauze){
      gbuf.drawImage(ms.achterfoto[sendbg][0],0,0,200,400,this);
      gbuf.setColor(Color.red);
      gbuf.setFont(new Font("Ariel",Font.BOLD,30));
      FontMetrics f=gbuf.getFontMetrics();
      String str=ms.getParameter("tag9");
      gbuf.drawString(str,(200-f.stringWidth(str))/2,215);//215 is niet fancy
    }else if (neinde){
      gbuf.drawImage(ms.achterfoto[sendbg][0],0,0,200,400,this);
      for (int i=0;i<BLOKVER;i++) for (int j=0;j<BLOKHOR;j++){
        if (tabel[i][j]!=-1) gbuf.drawImage(ms.foto[sendfoto][tabel[i][j]],BLOKPIXELS*j,BLOKPIXELS*i,BLOKPIXELS,BLOKPIXELS,this);
      };
    }else {
      // Game over draws a 40-pixel strip over the buffer's last frame, so the final board stays
      // visible around it.
      gbuf.drawImage(ms.achterfoto[sendbg][1],0,180,200,BLOKPIXELS*2,this);
      requestFocus();
    };
    if (arcade){
      gbuf.setColor(Color.red);
      gbuf.setFont(new Font("Ariel",Font.BOLD,15));
      // Arcade level starts at 501, so this shows 1 at first.
      gbuf.drawString("Level: "+level/500,10,25);
    };
    g.drawImage(ms.buffer,0,0,200,400,this);
  };

  /**
   * Only stores the settings; nothing changes until changevar runs from randomeer.
   */
  public void nieuwevar(int d,int s,int b,int t,int l,boolean a){
    verandering[0]=d;
    verandering[1]=s;
    verandering[2]=b;
    verandering[3]=t;
    verandering[4]=l;
    arcade=a;
    if (arcade) level=501;
    else level=0;
    verander=true;
  };

  public void changevar(){
    senddif=verandering[0];
    sendfoto=verandering[1];
    sendbg=verandering[2];
    sendtijd=verandering[3];
    sendlengte=verandering[4];
    // The worm array is replaced, so this must run only between worms, as randomeer does before
    // refilling it.
    worm=new int[sendlengte][3];
    verander=false;
  };

  public void pauzeer(){
    // Pausing works only while a game is running; it stops the thread and paints the pause screen.
    if (neinde){
      if (ms.sound) ms.play(ms.getDocumentBase(),"pauze.au");
      keyrdy=true;
      if (thr!=null) thr.stop();
      thr=null;
      pauze=true;
      repaint();
    };
  };

  public void onpauzeer(){
    if (ms.sound) ms.play(ms.getDocumentBase(),"unpauze.au");
    // A pause during the wait in stopworm stopped it before its cleared cells (0) became empty
    // and the next piece came; that is done here.
    boolean gewist=false;
    for (int i=0;i<BLOKVER;i++) for (int j=0;j<BLOKHOR;j++) if (tabel[i][j]==0) {tabel[i][j]=-1;gewist=true;};
    if (gewist) randomeer();
    pauze=false;
    repaint();
    thr=new Thread(this);
    thr.start();
  };

};
