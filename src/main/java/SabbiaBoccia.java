/*
 * Simulates sand trickling through an hourglass-like flask in a Processing window, using the
 * screen pixels themselves as the only state. setup paints nested ellipses in four exact colors.
 * Each draw then moves randomly sampled sand pixels into empty-space pixels below them. Holding a
 * key pauses the flow and flips or rotates the picture.
 */
import processing.core.PApplet;

public class SabbiaBoccia extends PApplet {
    
    float gravita;
    float vento;
    int fondo;
    int spazio;
    int sabbia;
    int filtro;
    int num;
    int tab[][];
    
    public void setup() {
      size(500, 500);
      frameRate(30);
      
      // The rotation branches index tab with swapped axes, so they stay in range only while width
      // equals height.
      tab = new int[width][height]; // usato per backup
      
      int larghezza = width;
      int altezza   = height;
      int centroX   = larghezza/2;
      int centroY   = altezza/2;
      int raggio    = larghezza/50;
      
      // With 500x500 this gives 83333 random trials per frame, a fall of up to 33 pixels and a
      // drift of up to 10.
      num      = larghezza*altezza/3; 
      gravita  = altezza/15;
      vento    = larghezza/50;
      
      fondo  = color(255, 255, 255);
      spazio = color(0, 0, 0);
      sabbia = color(255, 255, 100);
      filtro = color(125, 125, 125);
      
      background(fondo); 
      
      // Ellissi concentriche: spazio, filtro, sabbia, filtro
      setColore(spazio);
      ellipse(centroX, centroY, larghezza-raggio, altezza-6*raggio);
      setColore(filtro);
      ellipse(centroX, centroY, larghezza-14*raggio, altezza-23*raggio);
      setColore(sabbia);
      ellipse(centroX, centroY, larghezza-20*raggio, altezza-25*raggio);
      setColore(filtro);
      ellipse(centroX, centroY, 18*raggio, 13*raggio);
    }
    
    public void draw() {
      
      // Tenendo premuto un tasto il flusso si ferma.
      // Freccia su o giù capovolge dall'alto al basso,
      // freccia sinistra o destra ruota l'immagine.
      if (keyPressed) {
        for(int x=0; x<width; x++) {
          for(int y=0; y<height; y++) { 
            // The snapshot is needed because set overwrites pixels that later iterations of the
            // copy loops still read.
            tab[x][y] = get(x,y);
          }
        }
        if(keyCode==UP || keyCode==DOWN) {
          for(int x=0; x<width; x++) {
            for(int y=0; y<height; y++) {
              set(x, y, tab[x][height-y-1]);
            }
          }
        } else if(keyCode==RIGHT) {
          for(int x=0; x<width; x++) {
            for(int y=0; y<height; y++) {
              set(x, y, tab[y][height-x-1]);
            }
          }
        }else if(keyCode==LEFT) {
          for(int x=0; x<width; x++) {
            for(int y=0; y<height; y++) {
              set(x, y, tab[width-y-1][x]);
            }
          }
        }
        // While the key stays held this repeats every 200 ms and returns before the sand step.
        delay(200); 
        return;
      }
      
      for(int n=0; n<num; n++) {
        
        int puntox = PApplet.parseInt(random(0, width));
        int puntoy = PApplet.parseInt(random(0, height));
        
        int colorePartenza = get(puntox, puntoy);
        
        // random(1, gravita) truncates to 1..32, so a grain always moves downward.
        int puntoyArrivo = puntoy + PApplet.parseInt(random(1, gravita));
        int puntoxArrivo = puntox + PApplet.parseInt(random(-vento, vento));
        int coloreArrivo = get(puntoxArrivo, puntoyArrivo);
        
        // Exact color matching means grey filter pixels never accept sand and block the flow.
        if(colorePartenza==sabbia && coloreArrivo==spazio) {
          // sposta il granello di sabbia nello spazio vuoto sotto
          set(puntox, puntoy, spazio);
          set(puntoxArrivo, puntoyArrivo, sabbia);
        }
      }
    }
         
    public void setColore(int c) {
      stroke(c);
      fill(c);    
    }
        
    public static void main(String args[]) {
         PApplet.main(new String[] { "--bgcolor=#F0F0F0", "SabbiaBoccia" });
    }   
    
}
