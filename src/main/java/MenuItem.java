class MenuItem {

   public int rank;					// poradie polozky v tabulke
   public String label;				// text polozky
   public int score;				// vysledok skore hraca


   public MenuItem() {
   
      // A rank of -1 marks an entry that has no position yet.
      rank = -1;
      label = null;
      score = 0;
   }
} // koniec triedy MenuItem
