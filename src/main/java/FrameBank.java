import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the frames of one binary file "/<name>.bin". Slots that were left out, or that were never
 * reached after a read error, stay null.
 */
class FrameBank {

   private String name;					// meno un. suboru s obrazkami
   Frame [] frames;					// zoznam snimkov
   
    // konstruktor
    
   FrameBank (String name, int [] indices, boolean exclude) {
   
		this.name = name;
		
		InputStream in = null;
		try {
			// nacitanie binarneho suboru s obrazkami
			in = name.getClass().getResourceAsStream("/" + name + ".bin");
			DataInputStream din = new DataInputStream(in);
						
			// na zaciatku uvedy pocet snimkov
			int frameCount = din.readUnsignedByte();
			frames = new Frame[frameCount];
			
			// spracuj snimky po jednom
			long bytesProcessed = 0;
			for (int i = 0; i < frameCount; ++i) {
						
				if (indices == null)									// nacitaj vsetky snimky
					frames[i] = new Frame(in, din, -1);
				else {													// nacitaj snimky podla zoznamu indexov
					// najskor prejdi vsetko
					int contentSize = din.readShort();
					boolean frameFound = false;
			
					// Duplicate indices, and indices at or past frameCount, have no effect.
					for (int j = 0; j < indices.length; ++j)
						if (indices[j] == i)
							frameFound = true;
							
					if (exclude)										// uvedene snimky preskoc
						if (frameFound) {
							frames[i] = null;							// preskoc
							// The header is skipped before the image bytes, so the stream lands on
							// the next record's size.
							din.skipBytes(8);
							din.skipBytes(contentSize);
						}
						else
							frames[i] = new Frame(in, din, contentSize);// alebo nacitaj
					else												// nacitaj len uvedene snimky
						if (frameFound)
							frames[i] = new Frame(in, din, contentSize);
						else {
							frames[i] = null;							// alebo preskoc
							din.skipBytes(8);
							din.skipBytes(contentSize);							
						}
				}
			} // koniec for		
		} // koniec try
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// closed whether or not a read failed
			try {
				in.close();
			} catch (Exception e1) {
			}
		}
		
	} // koniec konstruktora


	Image getImage(int frameNumber) {
		// Returns null for frames that were not loaded, where getFrame would return the null Frame
		// itself.
		return frames[frameNumber] == null ? null : frames[frameNumber].image;
	}


	Frame getFrame(int frameNumber) {
		return frames[frameNumber];
	}


	class Frame {
	
		Image image;
		int frameX;
		int frameY;
		int frameWidth;
		int frameHeight;
		int anchorX;
		int anchorY;
		int frameDelay;
		int frameFlags;

		Frame (InputStream in, DataInputStream din, int contentSize) throws Exception {
		
			// zisti velkost dat obrazka
			byte [] contents = new byte[(contentSize == -1 ? din.readShort() : contentSize)];
				
			// nacitaj hlavicku
			frameX = din.readUnsignedByte();
			frameY = din.readUnsignedByte();
			frameWidth = din.readUnsignedByte();
			frameHeight = din.readUnsignedByte();
			anchorX = din.readUnsignedByte();
			anchorY = din.readUnsignedByte();
			frameDelay = din.readUnsignedByte();
			frameFlags = din.readUnsignedByte();

			// nacitaj datovu cast
			din.readFully(contents);
			
			// vytvor obrazok
			image = Image.createImage(contents, 0, contents.length);
			
		} // koniec konstruktora pre snimok
				
	} // koniec vnutornej triedy Frame
	
} // koniec triedy FrameBank
