class MenuItem {

   public int recordId;					// id of its record, -1 for none
   public String label;				// text polozky
   public int score;				// vysledok skore hraca


   public MenuItem() {
   
      // A record id of -1 marks an entry that has no record yet.
      recordId = -1;
      label = null;
      score = 0;
   }
} // koniec triedy MenuItem
