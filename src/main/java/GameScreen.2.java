import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Game canvas holding all per-level state in public fields; setupLevel rebuilds that state from
 * the levelData row picked by levelIndex.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener
{
    public AquaBlastDeluxeMidlet midlet;

	public static int screenHeight;
	public static int gameTopWidth;
	public static int offsetY;
	public static int offsetX;
	public static int gameFieldHeight;
	public static int gameFieldWidth;

	public Random random;
	public byte gameState;

	public Image[] imagesSet2, imagesSet;
	public Image backgroundImage, boatImage, reefImage;
	public Sprite bgStripSprite;

	public byte hintCount, countdownTicks, levelIndex, nextActiveBall, possibleBallCount, pauseTicks;
	public byte pathStep = 16;
	public byte backTicks, arrowAngle, fallDelay, bossTimer, stretchCount;

	public int[] shotAngles, shotSteps, shotStartsX, shotStartsY, pathStartsX, pathStartsY;

	public int globalX, activeBall, gunX, globalY, countobj, chargeTicks, hitDelay, aimDelay,
			   bandGraceSteps, totalBandSteps, pathStepCount, targetPathSegment, shotX, shotY,
			   dropDisplacement, fieldLeft, effectOffsetStep;
	public int extraTicks = 0;
	public int level1Tick = 150;
	public int fieldRight, celebFrame, actionDelay, levelIncTicks, aimAngle, fieldTop,
			   targetX, targetY, baseY, animationTick;
	public int fieldBottom = 290;
	public int moveTicks;
	public int brickRows = 0;
	public int destroyCounter, bulletCount;

	public Point[] ballPoints, pathsPoints;
	public Point aimPoints;
	public int[] rowShifts, colShifts;
	public Point[] pathPoints;

	//Effects
	public Effect[] stageObjects;

	public boolean isRunning, isDead, isPaused, isGameOver, hasAnchor, isBullet, returnToFull,
				   missileAvailable, isAiming, fireHeld, bossSpawned;

	public int[][] pathSegments;

	/**
	 * Resets the whole level. Every table lookup uses the levelIndex field; levelId only picks the
	 * art band loaded below. Needs levelData[levelIndex][4] in 1..150 and at least two path
	 * segments.
	 */
	private void setupLevel(byte levelId)
	{
		shotAngles = null;
		shotSteps = null;
		shotStartsX = null;
		shotStartsY = null;
		pathSegments = null;

		// Column 3 is the launcher x; the gun sits 4 pixels to its right, the same offset
		// spawnObjects uses for its type 19 object.
		globalX = levelData[levelIndex][3];
		gunX = globalX + 4;
		globalY = screenHeight - 42;

		countobj = 0;
		animationTick = -1;

		chargeTicks = 0;
		hitDelay = 0;
		aimDelay = 0;
		bandGraceSteps = 0;
		totalBandSteps = 0;
		pathStepCount = 0;
		targetPathSegment = 0;
		shotX = 0;
		shotY = 0;
		dropDisplacement = 0;
		targetX = 0;
		targetY = 0;
		baseY = 0;
		fieldLeft = 0;
		effectOffsetStep = 0;
		fieldTop = 0;
		fieldRight = 0;
		celebFrame = 0;
		actionDelay = 0;
		levelIncTicks = 0;
		fieldBottom = 290;
		moveTicks = 0;
		bulletCount = 0;
		bossTimer = 0;
		aimAngle = 0;
		nextActiveBall = 0;
		possibleBallCount = 0;
		pauseTicks = 0;
		fallDelay = 0;
		hintCount = 0;
		countdownTicks = 0;
		backTicks = 0;
		arrowAngle = 0;
		stretchCount = 0;

		isRunning = false;
		isDead = false;
		isPaused = false;
		isGameOver = false;
		hasAnchor = false;
		isBullet = false;
		returnToFull = false;
		missileAvailable = true;
		isAiming = false;
		fireHeld = false;
		bossSpawned = false;

		ballPoints  = null;
		pathsPoints = null;
		rowShifts   = null;
		colShifts   = null;
		aimPoints   = null;
		pathPoints  = null;

		// Column 4 is the starting ball count. It must be at least 1 for the random picks below
		// and at most 150 to fit ballPoints.
		activeBall = levelData[levelIndex][4];

		// Only the first level uses the bare 150; later levels add extraTicks on top.
		if(levelIndex == 0) level1Tick = 150; else level1Tick = extraTicks + 150;

		// pathSegments was nulled above, so setupEffets has to fill it again before its length is
		// read here.
		setupEffets();
		brickRows = pathSegments.length;

		shotAngles = new int[brickRows];
		shotSteps = new int[shotAngles.length];
		shotStartsX = new int[shotAngles.length];
		shotStartsY = new int[shotAngles.length];

		pathStartsX = new int[115];
		pathStartsY = new int[115];

		// Each segment row is read as x0, y0, x1, y1 and reduced to a start point, an angle and a
		// step length.
		for(int x = 0;x < brickRows;++x)
		{
			shotAngles[x] = getAngle(pathSegments[x][0], pathSegments[x][1], pathSegments[x][2], pathSegments[x][3]);
			shotSteps[x] = getLength(pathSegments[x][0], pathSegments[x][1], pathSegments[x][2], pathSegments[x][3], shotAngles[x]);
			shotStartsX[x] = pathSegments[x][0];
			shotStartsY[x] = pathSegments[x][1];
		}

		// From here on only the per-segment arrays describe the path.
		pathSegments = null;

		// Fixed capacity: 150 balls, each with one type in rowShifts.
		ballPoints = new Point[150];
		rowShifts  = new int[150];

		int x;
		for(x = 0;x < activeBall;++x)
		{
			// balls are lined up backwards along the first segment (14-bit fixed-point trig)
			int X = shotStartsX[1] + ((int)pathStep * x * cos((shotAngles[0] + 180) % 360) >> 14);
			int Y = shotStartsY[1] + ((int)pathStep * x * sin((shotAngles[0] + 180) % 360) >> 14);

			ballPoints[x] = new Point(X, Y);
			// Remaining length on the ball's segment, e.g. a 200-step segment and x = 3 leaves 200
			// - 48 = 152.
			ballPoints[x].height = shotSteps[ballPoints[x].width] - x * (int)pathStep;

			// Below level 10, about one ball in ten (never the first) starts a same-type pair by
			// copying its type back onto the ball before it; from level 10 every type is uniform
			// over 0..4.
			if(levelIndex < 10)
	      	{
				if(Math.abs(random.nextInt() % 10) == 0 && x > 0)
				{
					rowShifts[x] = Math.abs(random.nextInt()) % 5;

					// Compared before the previous ball is overwritten, so the new pair differs
					// from the type it replaces.
					if(x > 2 && rowShifts[x] == rowShifts[x - 1])
					{
						rowShifts[x] = pickDifferentType(rowShifts[x]);
					}

					// The last ball does not copy back, so a pick there stays single.
					if(x < activeBall - 1) rowShifts[x - 1] = rowShifts[x];
				}
				else rowShifts[x] = Math.abs(random.nextInt()) % 5;
			}
			else rowShifts[x] = Math.abs(random.nextInt()) % 5;

	    }

		// The aim marker starts on the lead ball, copying its position, remaining length and
		// segment index.
		aimPoints = new Point(ballPoints[0].x, ballPoints[0].y);
		aimPoints.height = ballPoints[0].height;
		aimPoints.width = ballPoints[0].width;

		// The next two shot types are drawn from types present in the row, weighted by how many
		// balls carry each.
		x = Math.abs(random.nextInt()) % activeBall;
		nextActiveBall = (byte)rowShifts[x];
		x = Math.abs(random.nextInt()) % activeBall;
		possibleBallCount = (byte)rowShifts[x];

		// Must follow the globalX assignment above, since the launcher objects are placed from it.
		spawnObjects(levelIndex);

		// Levels 0-7 keep no extra art, 8-13 use the first strip and fish slots 14-17, 14-19 use
		// the boat, reef and fish slots 10-13. Each band frees the other band's images before
		// loading its own; imagesSet needs at least 18 slots.
		switch(levelId)
		{
			case 0: case 1: case 2: case 3:
			case 4: case 5: case 6: case 7:
				bgStripSprite = null;
				backgroundImage = null;
				boatImage = null;
				reefImage = null;
				// Collect before the next level allocates, so freed images are reclaimed first.
				System.gc();
				break;
			case 8: case 9: case 10: case 11:
			case 12: case 13:
				try
				{
					backgroundImage = null;
					boatImage = null;
					imagesSet[10] = null;
					imagesSet[11] = null;
					imagesSet[12] = null;
					imagesSet[13] = null;
					reefImage = null;
					System.gc();

					// The strip sprite marks this band as loaded, so consecutive levels in the
					// band skip reloading.
					if(bgStripSprite == null)
					{
						bgStripSprite = new Sprite(Image.createImage("/res/bgStrip1Bottom1.png"), 303, 68);
						imagesSet[14] = Image.createImage("/res/fish9.png");
						imagesSet[15] = Image.createImage("/res/fish10.png");
						imagesSet[16] = Image.createImage("/res/fish11.png");
						imagesSet[17] = Image.createImage("/res/fish12.png");
					}
				}
				catch (Exception e)
				{
					// images that failed to load stay unloaded
				}
				break;
			case 14: case 15: case 16: case 17:
			case 18: case 19:
				bgStripSprite = null;
				imagesSet[14] = null;
				imagesSet[15] = null;
				imagesSet[16] = null;
				imagesSet[17] = null;
				System.gc();

				try
				{
					// The boat image plays the same loaded marker role for this band.
					if(boatImage == null)
					{
						backgroundImage = Image.createImage("/res/bgStrip2Bottom1.png");
						boatImage = Image.createImage("/res/boat.png");
						imagesSet[10] = Image.createImage("/res/fish5.png");
						imagesSet[11] = Image.createImage("/res/fish6.png");
						imagesSet[12] = Image.createImage("/res/fish7.png");
						imagesSet[13] = Image.createImage("/res/fish8.png");
						reefImage = Image.createImage("/res/reef.png");
					}
				}
				catch (Exception e)
				{
					// images that failed to load stay unloaded
				}
				break;
			default:
				break;
		}

		computePath();

		effectOffsetStep = 0;
		gameState = 0;
	}

	/**
	 * Returns a type in 0..4 other than avoidIt. The avoided slot is overwritten with 4 and only
	 * the first four slots are drawn from, e.g. avoidIt = 2 leaves {0, 1, 4, 3}. When avoidIt is 4
	 * the draw is simply 0..3.
	 */
	private int pickDifferentType(int avoidIt)
	{
		int[] possiblePoints = new int[5];
		possiblePoints[0] = (byte)0;
		possiblePoints[1] = (byte)1;
		possiblePoints[2] = (byte)2;
		possiblePoints[3] = (byte)3;
		possiblePoints[4] = (byte)4;

	 	for(int i = 0;i < 5;i++)
		{
			// Matches only when i equals avoidIt, so at most one slot changes.
			if(avoidIt == possiblePoints[i])
				possiblePoints[avoidIt] = possiblePoints[4];
		}

		return possiblePoints[Math.abs(random.nextInt()) % 4];
	}

	/**
	 * Rebuilds stageObjects for the band containing state: 22 objects for 0-7, 15 for 8-19. Any
	 * other value leaves stageObjects null and destroyCounter unchanged. Positions still come from
	 * the levelIndex row.
	 */
	public final void spawnObjects(byte state)
	{
        stageObjects = null;

        switch(state)
        {
			case 0: case 1: case 2: case 3:
			case 4: case 5: case 6: case 7:
				destroyCounter = 22;
				stageObjects = new Effect[destroyCounter];

				// Slots 0-6 random types 0-3, 7 type 4, 8-12 type 5, 13 type 6, 14 and 15 types 7
				// and 8 placed from table columns 0/1 and 5/6, 16 and 17 the launcher pair, the
				// rest small type 9.
				for(int i = 0;i < destroyCounter;i++)
				{
					stageObjects[i] = new Effect();

					if(i < 7)
						stageObjects[i].type = Math.abs(random.nextInt()%4);
					else if(i == 7)
					{
						stageObjects[i].type = 4;
						stageObjects[i].x = 428;
						stageObjects[i].y = 238;
						stageObjects[i].width = 23;
						stageObjects[i].height = 66;
					}
					else if(i == 8)
					{
						stageObjects[i].type = 5;
						stageObjects[i].x = 140;
						stageObjects[i].y = 236;
						stageObjects[i].width = 26;
						stageObjects[i].height = 51;
					}
					else if(i == 9)
					{
						stageObjects[i].type = 5;
						stageObjects[i].x = 279;
						stageObjects[i].y = 246;
						stageObjects[i].width = 26;
						stageObjects[i].height = 51;
					}
					else if(i == 10)
					{
						if(gameState == 8)
							stageObjects[i].type = 5;
						else
							stageObjects[i].type = 5;

						stageObjects[i].x = 77;
						stageObjects[i].y = 247;
						stageObjects[i].width = 26;
						stageObjects[i].height = 51;
					}
					else if(i == 11)
					{
						if(gameState == 8)
							stageObjects[i].type = 5;
						else
							stageObjects[i].type = 5;

						stageObjects[i].x = 188;
						stageObjects[i].y = 241;
						stageObjects[i].width = 26;
						stageObjects[i].height = 51;
					}
					else if(i == 12)
					{
						if(gameState == 8)
							stageObjects[i].type = 5;
						else
							stageObjects[i].type = 5;

						stageObjects[i].x = 362;
						stageObjects[i].y = 237;
						stageObjects[i].width = 26;
						stageObjects[i].height = 51;
					}
					else if(i == 13)
					{
						stageObjects[i].type = 6;
						stageObjects[i].x = 456;
						stageObjects[i].y = 244;
						stageObjects[i].width = 26;
						stageObjects[i].height = 51;
					}
					else if(i == 14)
					{
						stageObjects[i].type = 7;
					}
					else if(i == 15)
					{
						stageObjects[i].type = 8;
					}
					else if(i == 16)
					{
						stageObjects[i].type = 18;
						stageObjects[i].x = globalX;
						stageObjects[i].y = screenHeight - 40;
						stageObjects[i].width = 40;
						stageObjects[i].height = 31;
					}
					else if(i == 17)
					{
						stageObjects[i].type = 19;
						stageObjects[i].x = globalX + 4;
						stageObjects[i].y = screenHeight - 40;
						stageObjects[i].width = 34;
						stageObjects[i].height = 38;
					}
					else//rest
						stageObjects[i].type = 9;

					if(stageObjects[i].type == 0)
					{
						// x falls in 0..levelData[levelIndex][2] - 41, so column 2 must exceed 40
						// or the modulo divides by zero or goes negative.
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%240);
						stageObjects[i].width = 18;
						stageObjects[i].height = 11;
					}
					else if(stageObjects[i].type == 1)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%240);
						stageObjects[i].width = 15;
						stageObjects[i].height = 12;
					}
					else if(stageObjects[i].type == 2)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 175 + Math.abs(random.nextInt()%35);
						stageObjects[i].width = 38;
						stageObjects[i].height = 22;

					}
					else if(stageObjects[i].type == 3)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 88 + Math.abs(random.nextInt()%64);
						stageObjects[i].width = 38;
						stageObjects[i].height = 22;
					}
					else if(stageObjects[i].type == 7)
					{
						stageObjects[i].x = levelData[levelIndex][0];
						stageObjects[i].y = levelData[levelIndex][1];
						stageObjects[i].width = 40;
						stageObjects[i].height = 40;

					}
					else if(stageObjects[i].type == 8)
					{
						stageObjects[i].x = levelData[levelIndex][5];
						stageObjects[i].y = levelData[levelIndex][6];
						stageObjects[i].width = 40;
						stageObjects[i].height = 40;
					}
					else if(stageObjects[i].type == 9)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%250);
						stageObjects[i].width = 8;
						stageObjects[i].height = 8;
					}

					stageObjects[i].frame = 0;
					// cordArray needs an entry for every type used here, up to 19; its length sets
					// the animation frame count.
					stageObjects[i].frameCount = cordArray[stageObjects[i].type].length;
				}
            break;
	        case 8: case 9: case 10: case 11:
	        case 12: case 13:

				// Slots 0-2 types 16/17, 3-6 types 14/15, 7 and 8 the table-placed types, 9 and 10
				// the launcher pair, 11-14 type 9.
				destroyCounter = 15;
				stageObjects = new Effect[destroyCounter];

				for(int i = 0;i < destroyCounter;i++)
				{
					stageObjects[i] = new Effect();

					if(i < 3)
					{
						stageObjects[i].type = 16 + Math.abs(random.nextInt()%2);
					}
					else if(i >= 3 && i <= 6)
					{
						stageObjects[i].type = 14 + Math.abs(random.nextInt()%2);
					}
					else if(i == 7)
					{
						stageObjects[i].type = 7;
					}
					else if(i == 8)
					{
						stageObjects[i].type = 8;
					}
					else if(i == 9)
					{
						stageObjects[i].type = 18;
						stageObjects[i].x = globalX;
						stageObjects[i].y = screenHeight - 40;
						stageObjects[i].width = 40;
						stageObjects[i].height = 31;
					}
					else if(i == 10)
					{
						stageObjects[i].type = 19;
						stageObjects[i].x = globalX + 4;
						stageObjects[i].y = screenHeight - 40;
						stageObjects[i].width = 34;
						stageObjects[i].height = 38;
					}	
					else//rest
					{
						stageObjects[i].type = 9;
					}

					if(stageObjects[i].type == 16)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%240);
						stageObjects[i].width = 15;
						stageObjects[i].height = 15;
					}
					else if(stageObjects[i].type == 17)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%240);
						stageObjects[i].width = 18;
						stageObjects[i].height = 11;
					}
					else if(stageObjects[i].type == 14)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 215 + Math.abs(random.nextInt()%36);
						stageObjects[i].width = 38;
						stageObjects[i].height = 22;
					}
					else if(stageObjects[i].type == 15)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 36 + Math.abs(random.nextInt()%42);
						stageObjects[i].width = 38;
						stageObjects[i].height = 22;
					}
					else if(stageObjects[i].type == 7)
					{
						stageObjects[i].x = levelData[levelIndex][0];
						stageObjects[i].y = levelData[levelIndex][1];
						stageObjects[i].width = 40;
						stageObjects[i].height = 40;
					}
					else if(stageObjects[i].type == 8)
					{
						stageObjects[i].x = levelData[levelIndex][5];
						stageObjects[i].y = levelData[levelIndex][6];
						stageObjects[i].width = 40;
						stageObjects[i].height = 40;
					}
					else if(stageObjects[i].type == 9)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%250);
						stageObjects[i].width = 8;
						stageObjects[i].height = 8;
					}

					stageObjects[i].frame = 0;
					stageObjects[i].frameCount = cordArray[stageObjects[i].type].length;
				}
			break;
			case 14: case 15: case 16: case 17:
			case 18: case 19:
				destroyCounter = 15;
				stageObjects = new Effect[destroyCounter];

				for(int i = 0;i < destroyCounter;i++)
				{
					stageObjects[i] = new Effect();

					if(i <= 6)
					{
						// Slots 0-6 take types 10-13; 12 is kept low (y 223..255) and 13 high (y
						// 73..110).
						stageObjects[i].type = 10 + Math.abs(random.nextInt()%4);
					}
					else if(i == 7)
					{
						stageObjects[i].type = 7;
					}
					else if(i == 8)
					{
						stageObjects[i].type = 8;
					}
					else if(i == 9)
					{
						stageObjects[i].type = 18;
						stageObjects[i].x = globalX;
						stageObjects[i].y = screenHeight - 40;
						stageObjects[i].width = 40;
						stageObjects[i].height = 31;
					}
					else if(i == 10)
					{
						stageObjects[i].type = 19;
						stageObjects[i].x = globalX + 4;
						stageObjects[i].y = screenHeight - 40;
						stageObjects[i].width = 34;
						stageObjects[i].height = 38;
					}	
					else//rest
					{
						stageObjects[i].type = 9;
					}

					if(stageObjects[i].type == 10 || stageObjects[i].type == 11)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%240);
						stageObjects[i].width = 18;
						stageObjects[i].height = 11;
					}
					else if(stageObjects[i].type == 12)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 223 + Math.abs(random.nextInt()%33);
						stageObjects[i].width = 38;
						stageObjects[i].height = 22;
					}
					else if(stageObjects[i].type == 13)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 73 + Math.abs(random.nextInt()%38);
						stageObjects[i].width = 38;
						stageObjects[i].height = 22;
					}
					else if(stageObjects[i].type == 7)
					{
						stageObjects[i].x = levelData[levelIndex][0];
						stageObjects[i].y = levelData[levelIndex][1];
						stageObjects[i].width = 40;
						stageObjects[i].height = 40;
					}
					else if(stageObjects[i].type == 8)
					{
						stageObjects[i].x = levelData[levelIndex][5];
						stageObjects[i].y = levelData[levelIndex][6];
						stageObjects[i].width = 40;
						stageObjects[i].height = 40;
					}		
					else if(stageObjects[i].type == 9)
					{
						stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][2] - 40));
						stageObjects[i].y = 30 + Math.abs(random.nextInt()%250);
						stageObjects[i].width = 8;
						stageObjects[i].height = 8;
					}

					stageObjects[i].frame = 0;
					stageObjects[i].frameCount = cordArray[stageObjects[i].type].length;
				}
				
				break;
			default:
				break;
		}
    }

	/**
	 * Fourteen objects with no launcher pair: slots 0-2 types 0/1, 3 type 4, 4-8 type 5, 9 type 6,
	 * 10-13 type 9.
	 */
	private void spawnStartObjects()
	{
        stageObjects = null;

        {
			destroyCounter = 14;
			stageObjects = new Effect[destroyCounter];

			for(int i = 0;i < destroyCounter;i++)
			{
				stageObjects[i] = new Effect();
				if(i < 3)
				{
					stageObjects[i].type = Math.abs(random.nextInt()%2);
				}
				else if(i == 3)
				{
					stageObjects[i].type = 4;
					stageObjects[i].x = 428;
					stageObjects[i].y = 238;
					stageObjects[i].width = 23;
					stageObjects[i].height = 66;
				}
				else if(i == 4)
				{
					stageObjects[i].type = 5;
					stageObjects[i].x = 140;
					stageObjects[i].y = 236;
					stageObjects[i].width = 26;
					stageObjects[i].height = 51;
				}
				else if(i == 5)
				{
					stageObjects[i].type = 5;
					stageObjects[i].x = 279;
					stageObjects[i].y = 226;
					stageObjects[i].width = 26;
					stageObjects[i].height = 51;
				}
				else if(i == 6)
				{
					stageObjects[i].type = 5;
					stageObjects[i].x = 77;
					stageObjects[i].y = 247;
					stageObjects[i].width = 26;
					stageObjects[i].height = 51;
				}
				else if(i == 7)
				{
					stageObjects[i].type = 5;
					stageObjects[i].x = 188;
					stageObjects[i].y = 221;
					stageObjects[i].width = 26;
					stageObjects[i].height = 51;
				}
				else if(i == 8)
				{
					stageObjects[i].type = 5;
					stageObjects[i].x = 362;
					stageObjects[i].y = 217;
					stageObjects[i].width = 26;
					stageObjects[i].height = 51;
				}
				else if(i == 9)
				{
					stageObjects[i].type = 6;
					stageObjects[i].x = 456;
					stageObjects[i].y = 224;
					stageObjects[i].width = 26;
					stageObjects[i].height = 51;
				}
				else//rest
				{
					stageObjects[i].type = 9;
				}

				if(stageObjects[i].type == 0)
				{
					// Here the horizontal range comes from column 0 of the row, not column 2 as in
					// spawnObjects, so column 0 must exceed 40.
					stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][0] - 40));
					stageObjects[i].y = 30 + Math.abs(random.nextInt()%240);
					stageObjects[i].width = 18;
					stageObjects[i].height = 11;
				}
				else if(stageObjects[i].type == 1)
				{
					stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][0] - 40));
					stageObjects[i].y = 30 + Math.abs(random.nextInt()%240);
					stageObjects[i].width = 15;
					stageObjects[i].height = 12;
				}
				else if(stageObjects[i].type == 9)
				{
					stageObjects[i].x = Math.abs(random.nextInt()%(levelData[levelIndex][0] - 40));
					stageObjects[i].y = 30 + Math.abs(random.nextInt()%250);
					stageObjects[i].width = 8;
					stageObjects[i].height = 8;
				}

				stageObjects[i].frame = 0;
				stageObjects[i].frameCount = cordArray[stageObjects[i].type].length;
			}

	     }

    }
}
