import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScreen extends UiCanvas implements Runnable, CommandListener
{
	public Road					game			= null;	
    private boolean             paused2         = false;
	private Image				background;
	private Image				buttonSheet		= null;
	private Image				scoreImage		= null;
	private Image				borderImage		= null;
	private Image[]				carImages2		= null;
	private Image				buttonOn		= null;
	private Image[]				frameImages		= new Image[ 3 ];
    private byte[]              fuelBuffer      = null;
	private byte				musicId			= -1;
	private MidiPlayer			config			= null;
	private int					keyFlags		= 0;
	private short[]				pointerPos		= new short[ 2 ];
	private boolean				loaded			= false;
	private int[]				barMax			= new int[ 7 ];
    private boolean				finished		= false;
	private short				counter			= 0;
	private int					tick			= 0;

	private static int[]	colorCache;	
	
    private boolean[]           checkedFlags  = null;
	private int[]				lapTimes		= null;
    private boolean[][]         achieved         = null;
    private Racer[]             carSprites2      = null;
	private Image[]				headImages		= null;
	private byte				animFrame		= 0;
	private byte[]				allCarIds		= null;
	private byte[][]			entryRows		= null;
	private int					carCount		= 0;
    private boolean[]            alive     = null;
	private static final byte	NUM_KEYS		= 8;
    private int coins2;
	private int[][]				highScores		= null;
	private boolean[]			dirKeys			= new boolean[ 4 ];
	private String[][]			labels			= null;
	private boolean[]			keyDown			= new boolean[ NUM_KEYS ];
	private RecordStore			recordStore;
	private boolean				hasSave			= false;
	private Image				bombImage		= null;
	private Image[]				buttonImages	= new Image[ 7 ];
	private Image				labelImage		= null;
	private Image				bannerImage		= null;
	private byte[]				activeIds		= null;
	private Image				drawCommandLabels			= null;	
	public byte[]				digits			= new byte[ 4 ];
	private byte				duplicateIndex	= -1;
	private Image				bonusImage		= null;
	private int					cloudOffset		= 0;
	private Image[]				carImages		= new Image[ 13 ];
	private byte				selectedCar		= 0;
	private Image				backdrop		= null;
	public static boolean		debugMode;

	private void playMusic()
	{
		// Music plays only while debugMode is true.
		if( !debugMode )
			return;

		if( config == null )
			config = new MidiPlayer();

		if( config.prepare( musicId, musicId ) )
		{
			config.setLoopCount( -1 );
			config.start( 3 );
			return;
		}

		// reset the player and try once more
		config.currentId = -1;
		config.prepare( musicId, musicId );
		config.setLoopCount( -1 );
		config.start( 3 );
	}

	private void stopMusic()
	{
		if( config != null )
			config.stop();
	}

	private void resumeMusic()
	{
		playMusic();
	}

    protected final void keyPressed( int keyCode )
	{

		if( keyCode == -6 )
		{
			keyFlags |= 1 << 8;
		}
		else if( keyCode == -7 )
		{
			keyFlags |= 0x200;
		}
		else if( ( keyCode == -1 ) || ( keyCode == '2' ) )
		{
			keyFlags |= 1;
		}
		else if( ( keyCode == -2 ) || ( keyCode == '8' ) )
		{
			keyFlags |= 2;
		}
		else if( ( keyCode == -3 ) || ( keyCode == '4' ) )
		{
			keyFlags |= 4;
		}
		else if( ( ( keyCode == -4 ) || ( keyCode == '6' ) ) )
		{
			keyFlags |= 8;
		}
		else if( keyCode == '1' )
		{
			keyFlags |= 1 << 5;
		}
		else if( keyCode == '3' )
		{
			keyFlags |= 1 << 6;
		}
		else if( ( keyCode == -5 ) || ( keyCode == '5' ) )
		{
			keyFlags |= 0x10;
		}
		else if( keyCode == '0' )
		{
			keyFlags |= 0x80;
		}
		else
		{
			// Bit 0x400 stands for any key not matched above.
			keyFlags |= 0x400;
		}
	}

    protected final void pointerPressed( int x, int y )
	{
		// loaded is true only while the pointer is down.
		loaded = true;
		pointerPos[ 0 ] = ( short ) x;
		pointerPos[ 1 ] = ( short ) y;
	}

    protected final void pointerReleased( int x, int y )
	{
		loaded = false;
	}

    protected final void keyReleased( int keyCode )
	{
		// Nothing is held, so there is nothing to clear.
		if( keyFlags == 0 )
			return;

		// A bit is cleared only when it is already set, so the XOR always acts as a clear and
		// never turns a bit on.
		if( ( ( keyCode == -6 ) ) && ( ( keyFlags & ( 1 << 8 ) ) == ( 1 << 8 ) ) )
		{
			keyFlags ^= 1 << 8;
		}
		else if( ( ( keyCode == -7 ) ) && ( ( keyFlags & 0x200 ) == 0x200 ) )
		{
			keyFlags ^= 0x200;
		}
		else if( ( ( keyCode == -1 ) || ( keyCode == '2' ) ) && ( ( keyFlags & 1 ) == 1 ) )
		{
			keyFlags ^= 1;
		}
		else if( ( ( keyCode == -2 ) || ( keyCode == '8' ) ) && ( ( keyFlags & 2 ) == 2 ) )
		{
			keyFlags ^= 2;
		}
		else if( ( ( keyCode == -3 ) || ( keyCode == '4' ) ) && ( ( keyFlags & 4 ) == 4 ) )
		{
			keyFlags ^= 4;
		}
		else if( ( ( ( keyCode == -4 ) || ( keyCode == '6' ) ) ) && ( ( keyFlags & 8 ) == 8 ) )
		{
			keyFlags ^= 8;
		}
		else if( ( keyCode == '1' ) && ( ( keyFlags & ( 1 << 5 ) ) == ( 1 << 5 ) ) )
		{
			keyFlags ^= ( 1 << 5 );
		}
		else if( ( keyCode == '3' ) && ( ( keyFlags & ( 1 << 6 ) ) == ( 1 << 6 ) ) )
		{
			keyFlags ^= ( 1 << 6 );
		}
		else if( ( ( keyCode == -5 ) || ( keyCode == '5' ) ) && ( ( keyFlags & 0x10 ) == 0x10 ) )
		{
			keyFlags ^= 0x10;
		}
	}

    private void loadHighScores()
	{
		// Loaded only once. The tables start as -1 scores with empty labels, and any store error
		// leaves those defaults.
		if( highScores == null )
		{
			highScores = new int[ 6 ][ 5 ];
			labels = new String[ 6 ][ 5 ];
			for( int i = 0; i < highScores.length; ++i )
			{
				for( int j = 0; j < highScores[ i ].length; ++j )
				{
					highScores[ i ][ j ] = -1;
					labels[ i ][ j ] = "";
				}
			}

			try
			{
				recordStore = RecordStore.openRecordStore( GameConfig.randomRecordStoreName, true );

				if( recordStore.getNumRecords() > 0 )
				{
					byte[] buf = recordStore.getRecord( 1 );
					DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf ) );
					for( int i = 0; i < highScores.length; ++i )
					{
						for( int j = 0; j < highScores[ i ].length; ++j )
						{
							highScores[ i ][ j ] = dis.readInt();
							labels[ i ][ j ] = dis.readUTF();
						}
					}
					recordStore.closeRecordStore();
				}
			}
			catch( Exception e )
			{
			}
		}
	}

	private void saveHighScores()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( bos );
		try
		{
			for( int i = 0; i < highScores.length; ++i )
			{
				for( int j = 0; j < highScores[ i ].length; ++j )
				{
					// Each entry is written as an int followed by a UTF label, row by row,
					// matching the read order in loadHighScores.
					dos.writeInt( highScores[ i ][ j ] );
					dos.writeUTF( labels[ i ][ j ] );
				}
			}
			dos.close();
			byte[] buf = bos.toByteArray();

			recordStore = RecordStore.openRecordStore( GameConfig.randomRecordStoreName, true );
			// Record 1 holds the whole table. On an empty store, addRecord creates that first
			// record, so later saves overwrite it with setRecord.
			if( recordStore.getNumRecords() > 0 )
				recordStore.setRecord( 1, buf, 0, buf.length );
			else
				recordStore.addRecord( buf, 0, buf.length );

			recordStore.closeRecordStore();
		}
		catch( Exception e )
		{

		}
	}

    private boolean loadProgress()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( GameConfig.gameRecordStoreName, true );

			if( recordStore.getNumRecords() > 0 )
			{
				byte[] buf = recordStore.getRecord( 1 );
				DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf ) );
                // Fields are read back in exactly the order saveProgress writes them. The
                // achieved, alive and checkedFlags arrays must already be sized as they were when
                // saved, since only their contents are stored.
                this.paused2 = dis.readBoolean();
                for( int i = 0; i < this.achieved.length; i++ )
                    for( int j = 0; j < this.achieved[ i ].length; j++ )
                        this.achieved[ i ][ j ] = dis.readBoolean();

                for( int i = 0; i < this.alive.length; i++ )
                    this.alive[ i ] = dis.readBoolean();

                for( int i = 0; i < this.checkedFlags.length; i++ )
                    this.checkedFlags[ i ] = dis.readBoolean();

                this.coins2 = dis.readInt();
                this.carCount = dis.readInt();

				// Upgrade rows are sized from the stored carCount, so the per-car data always
				// matches the number of owned cars that was saved.
				this.entryRows = new byte[ this.carCount ][ 7 ];
				this.allCarIds = new byte[ this.carCount ];
				for( int i = 0; i < this.carCount; ++i )
				{
					for( int j = 0; j < 7; ++j )
					{
						this.entryRows[ i ][ j ] = dis.readByte();
					}

				}
				for( int i = 0; i < this.carCount; ++i )
                    this.allCarIds[ i ] = dis.readByte();

				this.cloudOffset = dis.readInt();

				for( int i = 0; i < NUM_KEYS; ++i )
					this.keyDown[ i ] = dis.readBoolean();
				for( int i = 0; i < dirKeys.length; ++i )
					this.dirKeys[ i ] = dis.readBoolean();

				this.hasSave = dis.readBoolean();
				recordStore.closeRecordStore();


				return true;
			}
			else
			{
                this.paused2 = false;
                for( int i = 0; i < this.achieved.length; i++ )
                    for( int j = 0; j < this.achieved[ i ].length; j++ )
                        this.achieved[ i ][ j ] = false;
                // Starts at 1 because alive[0] is set true just below anyway.
                for( int i = 1; i < this.alive.length; i++ )
                    this.alive[ i ] = false;

                // Each index set here is one of the starting allCarIds below minus one, e.g. car 5
                // gives index 4, car 17 gives index 16.
                this.alive[ 0 ] = true;
                this.alive[ 4 ] = true;
                this.alive[ 7 ] = true;
                this.alive[ 10 ] = true;
                this.alive[ 13 ] = true;
                this.alive[ 16 ] = true;

                for( int i = 0; i < this.checkedFlags.length; i++ )
                    this.checkedFlags[ i ] = false;


				this.carCount = 6;

				this.allCarIds = new byte[ this.carCount ];

                this.allCarIds[ 0 ] = 1;
                this.allCarIds[ 1 ] = 5;
                this.allCarIds[ 2 ] = 8;
                this.allCarIds[ 3 ] = 11;
                this.allCarIds[ 4 ] = 14;
                this.allCarIds[ 5 ] = 17;


                // -1 marks an empty upgrade slot, and computeStats skips such slots.
                this.entryRows = new byte[ this.carCount ][ 7 ];
                for( int i = 0; i < 7; ++i )
				{
					for( int j = 0; j < this.carCount; ++j )
                        this.entryRows[ j ][ i ] = -1;

				}


                this.coins2 = 0;
				this.cloudOffset = 0;

				for( int i = 0; i < keyDown.length; ++i )
					this.keyDown[ i ] = false;

				for( int i = 0; i < dirKeys.length; ++i )
					this.dirKeys[ i ] = false;

				this.hasSave = false;
				recordStore.closeRecordStore();
			}
		}
		catch( RecordStoreNotOpenException e )
		{
			e.printStackTrace();
		}
		catch( InvalidRecordIDException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreException e )
		{
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

		return false;
	}

    private void saveProgress()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( bos );
		try
		{
            // The field order written here must match loadProgress field for field, because the
            // record carries no tags or lengths. Any field added on one side only shifts every
            // later read.
            dos.writeBoolean( this.paused2 );
            for( int i = 0; i < this.achieved.length; i++ )
                for( int j = 0; j < this.achieved[ i ].length; j++ )
                    dos.writeBoolean( this.achieved[ i ][ j ] );

            for( int i = 0; i < this.alive.length; i++ )
                dos.writeBoolean( this.alive[ i ] );

            for( int i = 0; i < this.checkedFlags.length; i++ )
                dos.writeBoolean( this.checkedFlags[ i ] );

            dos.writeInt( this.coins2 );
			dos.writeInt( this.carCount );
			for( int i = 0; i < this.carCount; ++i )
			{
				for( int j = 0; j < 7; ++j )
					dos.writeByte( this.entryRows[ i ][ j ] );
			}
			for( int i = 0; i < this.carCount; ++i )
                dos.writeByte( this.allCarIds[ i ] );

			dos.writeInt( this.cloudOffset );

			for( int i = 0; i < keyDown.length; ++i )
				dos.writeBoolean( this.keyDown[ i ] );
			for( int i = 0; i < dirKeys.length; ++i )
				dos.writeBoolean( this.dirKeys[ i ] );
			dos.writeBoolean( this.hasSave );
			dos.close();

			byte[] buf = bos.toByteArray();
			recordStore = RecordStore.openRecordStore( GameConfig.gameRecordStoreName, true );
			// Record 1 holds the whole blob. On an empty store, addRecord creates that first
			// record, so later saves overwrite it with setRecord.
			if( recordStore.getNumRecords() > 0 )
				recordStore.setRecord( 1, buf, 0, buf.length );
			else
				recordStore.addRecord( buf, 0, buf.length );

			recordStore.closeRecordStore();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreFullException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreNotFoundException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreException e )
		{
			e.printStackTrace();
		}
	}

    private static void drawWrappedText( String text, Graphics g, int color, int x, int y, int width, int height )
	{

		g.setClip( x, y, width, height );
		int charsPerLine = width / charWidth;
		int maxLines = height / ( lineHeight + 1 );
		int len = text.length();
		// Rounds up, e.g. 25 chars at 10 per line gives 3 lines, the last holding 5. width must be
		// at least charWidth, or charsPerLine is zero.
		int lineCount = ( len % charsPerLine == 0 ) ? ( len / charsPerLine ) : ( len / charsPerLine + 1 );

		g.setColor( color );
		for( int i = 0; i < maxLines && i < lineCount; ++i )
		{

			drawVerticalText( text,
								g,
								i * charsPerLine,
								( i == lineCount - 1 ) ? ( len - i * charsPerLine ) : charsPerLine,
								x,
								y
								);

			y += lineHeight + 1;
		}
		// Restores the clip to the full 240x320 screen.
		g.setClip( 0, 0, 240, 320 );
	}

	private static short drawWrappedTextHeight( String text, Graphics g, int color, int x, int y, int width )
	{

		int charsPerLine = width / charWidth;
		int lineCount = 0;
		g.setColor( color );
		for( int i = 0; i < text.length(); i += charsPerLine )
		{

			drawVerticalText( text, g, i, ( ( i + charsPerLine < text.length() ) ? charsPerLine : ( text.length() - i ) ), x, y );
			y += lineHeight + 1;
			lineCount++;
		}
		// Height used, with one pixel of gap per line, e.g. 3 lines take 3 * (lineHeight + 1).
		return ( short ) ( lineCount * ( lineHeight + 1 ) );
	}

	/**
	 * Digits are drawn right to left, ending left of x and always at row 290. The glyph for digit
	 * d starts at column d * 12 and is 11 wide. number must not be negative.
	 */
	private void drawTimer( Graphics g, int x, int y, int number )
	{
		String s = new StringBuffer().append( number ).toString();
		char[] cs = s.toCharArray();

		for( int i = cs.length - 1; i >= 0; --i )
		{

			x -= 11;
			drawImageRegion( g, bannerImage, ( cs[ i ] - '0' ) * 12, 0, 11, bannerImage.getHeight(), x, 290 );
		}
	}

	private void drawScore( Graphics g, int x, int y, int number )
	{
		String s = new StringBuffer().append( number ).toString();
		char[] cs = s.toCharArray();
		for( int i = cs.length - 1; i >= 0; --i )
		{


			drawImageRegion(
						   g,
						   labelImage,
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 0 ],
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 1 ],
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 2 ],
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 3 ],
						   x,
			y
			);
			// The rightmost digit is drawn at x, and each earlier digit sits 7 pixels further
			// left.
			x -= 7;
		}
	}

	private void drawBigNumber( Graphics g, int x, int y, int number )
	{
		// -1 draws sprite 9 of mapSpriteTable instead of digits.
		if( number == -1 )
		{
			drawImageRegion(
							g,
							drawCommandLabels,
							GameConfig.mapSpriteTable[ 9 ][ 0 ],
							GameConfig.mapSpriteTable[ 9 ][ 1 ],
							GameConfig.mapSpriteTable[ 9 ][ 2 ],
							GameConfig.mapSpriteTable[ 9 ][ 3 ],
							x,
							y
							);
			return;
		}

		String s = new StringBuffer().append( number ).toString();
		char[] cs = s.toCharArray();
		for( int i = cs.length - 1; i >= 0; --i )
		{

			drawImageRegion(
							g,
							drawCommandLabels,
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 0 ],
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 1 ],
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 2 ],
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 3 ],
							x,
			y
			);
			x -= 13;
		}
	}

	private void rankHeads()
	{
		// Racers that have finished are counted first, so unfinished ones are ranked after them.
		// Unfinished ones start at variant 0 until matched below.
		byte rank = 1;
		for( int i = 0; i < carSprites2.length; ++i )
		{
			if( carSprites2[ i ].finished )
				rank++;
			else
				carSprites2[ i ].variant = 0;
		}

		// Racers are ranked from the highest lap and the furthest segment downward, so the one
		// furthest ahead gets the lowest free rank. Ties keep array order.
		for( int lap = Road.speed; lap >= 0; --lap )
		{
			for( int segment = Racer.getDistance(); segment >= 0; --segment )
			{
				for( int carId = 0; carId < carSprites2.length; ++carId )
				{
					if( carSprites2[ carId ].getLap() == lap )
					{
						if( carSprites2[ carId ].segment == segment )
						{
							if( !carSprites2[ carId ].finished )
							{
								carSprites2[ carId ].variant = rank++;
								// Every rank has been handed out, so the remaining loops can be
								// skipped.
								if( rank > carSprites2.length )
									return;
							}
						}
					}
				}
			}
		}
	}

	public final boolean changeScore( int delta )
	{
		// A change that would make the value negative is refused and leaves it unchanged, e.g. 50
		// with delta -60 returns false.
		if( cloudOffset < -delta )
			return false;

		cloudOffset += delta;

		// Capped at eight digits.
		if( cloudOffset > 99999999 )
			cloudOffset = 99999999;

		return true;
	}

	private void buildActiveIds()
	{
		// The first pass only counts, so the array can be sized exactly before the second pass
		// fills it with the same test.
		int count = 0;
		for( int i = 0; i < GameConfig.unlockPriceTable.length; ++i )
		{
			if( GameConfig.unlockPriceTable[ i ] > 0 )
			{
				if( GameConfig.unlockedFlags[ i ] )
					++count;
			}
		}

		this.activeIds = new byte[ count ];

		int j = 0;
		for( int i = 0; i < GameConfig.unlockPriceTable.length; ++i )
		{
			if( GameConfig.unlockPriceTable[ i ] > 0 )
			{
				if( GameConfig.unlockedFlags[ i ] )
				{
					this.activeIds[ j ] = ( byte ) i;
					++j;
				}
			}
		}
	}

	/**
	 * Returns the first row of raceSlotTable that contains carId, or -1 if none does.
	 * duplicateIndex ends as the last later row that also contains it, or -1.
	 */
	private int findLevelIndex( int carId )
	{
		this.duplicateIndex = -1;
		int foundIndex = -1;
		for( int world = 0; world < GameConfig.raceSlotTable.length; ++world )
		{
			for( int id = 0; id < GameConfig.raceSlotTable[ world ].length; ++id )
			{
				if( carId == GameConfig.raceSlotTable[ world ][ id ] )
				{
					if( foundIndex != -1 )
					{
						this.duplicateIndex = ( byte ) world;
						continue;
					}
					foundIndex = world;
				}
			}
		}
		return foundIndex;
	}

	private void drawIcons( Graphics g, int type, int x, int y, int spacing )
	{
		for( int i = 0; i < GameConfig.partPropertyTable[ type ].length; ++i )
		{
			// Values index a grid 15 tiles wide of 16x16 tiles, e.g. 17 gives column 2, row 1,
			// which is pixel (32,16).
			int j = GameConfig.partPropertyTable[ type ][ i ] % 15;
			int k = GameConfig.partPropertyTable[ type ][ i ] / 15;
			drawImageRegion( g, borderImage, j << 4, k << 4, 16, 16, x, y );
			// Each step is 14 - spacing wide, so the 16-pixel icons overlap by 2 + spacing pixels.
			x += 14 - spacing;
		}
	}

	/**
	 * carId is an index into allCarIds, not the car id itself. Car ids are one-based, hence the -1
	 * on the spec row.
	 */
	private void computeStats( int carId )
	{
		for( int i = 0; i < barMax.length; ++i )
			this.barMax[ i ] = GameConfig.carSpecTable[ this.allCarIds[ carId ] - 1 ][ i ];

		for( int i = 0; i < this.entryRows[ carId ].length; ++i )
		{
			if( this.entryRows[ carId ][ i ] != -1 )
			{
				// Each upgrade entry is a run of pairs: a stat index into barMax, then the amount
				// added to it.
				for( int j = 0; j < GameConfig.upgradeTable[ i ][ this.entryRows[ carId ][ i ] ].length; j += 2 )
				{
					this.barMax[ GameConfig.upgradeTable[ i ][ this.entryRows[ carId ][ i ] ][ j ] ] += GameConfig.upgradeTable[ i ][ this.entryRows[ carId ][ i ] ][ j + 1 ];
				}
			}
		}
	}

    /**
     * Slot 0 is the player, and slots 1..slotCount are opponents. Slot 0 stays null if entityType
     * is not among allCarIds.
     */
    private void setupLevel( int slotCount, int entityType )
	{
        this.carSprites2 = null;
        this.fuelBuffer = new byte[ slotCount + 1 ];

        for( int i = 0; i < this.fuelBuffer.length; i++ )
            this.fuelBuffer[ i ] = ( byte ) -1;

        this.lapTimes = new int[ slotCount + 1 ];
        this.carSprites2 = new Racer[ slotCount + 1 ];

		for( int i = 0; i < this.carCount; ++i )
		{
			if( this.allCarIds[ i ] == entityType )
			{
				this.carSprites2[ 0 ] = new Racer( ( byte ) ( this.allCarIds[ i ] - 1 ), true, entryRows[ i ], this, ( byte ) ( this.allCarIds[ i ] - 1 ) );
				loadCarImage( entityType );
				break;
			}
		}

        for( int i = 1; i < this.carSprites2.length; i++ )
        {
            // Table values of 24 or more all use type 24 and head image 8, while still passing the
            // table value on.
            if( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] >= 24 )
			{
                // Opponents get partLevelTable[2] only when there are more than five of them.
                this.carSprites2[ i ] = new Racer( ( byte ) 24, false, ( slotCount > 5 ) ? GameConfig.partLevelTable[ 2 ] : null, this, GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] );
				if( headImages != null )
					this.headImages[ i ] = UiCanvas.loadImage( "/res/headimg/8.png" );
				loadCarImage( 24 );
			}
			else
			{
                this.carSprites2[ i ] = new Racer( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ], false, ( slotCount > 5 ) ? GameConfig.partLevelTable[ 2 ] : null, this, GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] );
				if( headImages != null )
					this.headImages[ i ] = UiCanvas.loadImage( new StringBuffer().append( "/res/headimg/" ).append( findLevelIndex( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] + 1 ) + 1 ).append( ".png" ).toString() );
                loadCarImage( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] + 1 );
			}
		}
	}

    private void setupShuffledLevel( int slotCount, int entityType )
	{
        this.carSprites2 = null;
        this.fuelBuffer = new byte[ slotCount + 1 ];
        for( int i = 0; i < this.fuelBuffer.length; i++ )
            this.fuelBuffer[ i ] = ( byte ) -1;

        this.lapTimes = new int[ slotCount + 1 ];

		// colorCache must already be allocated with more than slotCount entries. One selectedCar
		// entry can be skipped, so reads reach index slotCount.
		for( int i = 0; i < colorCache.length; ++i )
			colorCache[ i ] = i;

		// shuffle the first slotCount entries
		for( int i = 0; i < slotCount; i++ )
		{
			int j = UiCanvas.randomInRange( i, slotCount );
			int temp = colorCache[ i ];
			colorCache[ i ] = colorCache[ j ];
			colorCache[ j ] = temp;
		}

        this.carSprites2 = new Racer[ slotCount + 1 ];

		for( int i = 0; i < this.carCount; i++ )
		{
			if( this.allCarIds[ i ] == entityType )
			{
				this.carSprites2[ 0 ] = new Racer( ( byte ) ( this.allCarIds[ i ] - 1 ), true, entryRows[ i ], this, ( byte ) ( this.allCarIds[ i ] - 1 ) );
				loadCarImage( entityType );
				break;
			}
		}

        int index = 0;
        for( int i = 1; i < this.carSprites2.length; i++ )
		{

			// Skips the entry equal to selectedCar. It can be skipped only once, since colorCache
			// holds distinct values.
			if( colorCache[ index ] == selectedCar )
				index++;


			// Entry 7 always gives a type-24 racer with head image 8. Other entries pick a random
			// car from their raceSlotTable row.
			if( colorCache[ index ] == 7 )
			{
                this.carSprites2[ i ] = new Racer( ( byte ) 24, false, null, this, ( byte ) 26 );
				// headImages must be allocated here, unlike in setupLevel, which checks it for
				// null.
				this.headImages[ i ] = UiCanvas.loadImage( "/res/headimg/8.png" );
				loadCarImage( 24 );

				index++;
			}
			else
			{

				int rand = UiCanvas.randomInRange( 0, GameConfig.raceSlotTable[ colorCache[ index ] ].length );
				this.carSprites2[ i ] = new Racer( ( byte ) ( GameConfig.raceSlotTable[ colorCache[ index ] ][ rand ] - 1 ), false, null, this, ( byte ) ( GameConfig.raceSlotTable[ colorCache[ index ] ][ rand ] - 1 ) );
				this.headImages[ i ] = UiCanvas.loadImage( new StringBuffer().append( "/res/headimg/" ).append( colorCache[ index ] + 1 ).append( ".png" ).toString() );
				loadCarImage( GameConfig.raceSlotTable[ colorCache[ index ] ][ rand ] );

				index++;
			}
		}
	}

}
