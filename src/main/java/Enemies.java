/**
 * Owns two fixed groups of Koopa units, playerUnits and enemyUnits, whose makeup depends on
 * GameCanvas.stage when the constructor runs. spawn places a unit in the first inactive slot of
 * one group, updateUnits and drawUnits walk both groups in the same order each frame, and killAll
 * clears every unit and damages the boss. The unit counts are static, so they are shared by every
 * instance and last set by the most recent constructor.
 */
public final class Enemies
{

    /**
     * Each constructor branch sets both counts to 2; every loop in this class runs up to them
     * rather than to the array lengths.
     */
    private static int playerCount;
    private static int enemyCount;

    public Koopa[] playerUnits;
    public Koopa[] enemyUnits;

    /**
     * Per-pose tables passed straight into the Koopa constructors below; this class never reads
     * them itself.
     */
    private int[]      idleFrames = { 3, 2, 1, 1 };

    private int[]      attackFrames = { 1, 2, 1, 1, 1 }, moveFrames = { 1, 2, 1, 1, 1 };
    private int[]      attackX = { 34, 41, 31, 32 }, attackY = { 35, 35, 35, 26 };

    private int[]      hitX = { 27, 34, 30, 76, 30 }, hitY = { 24, 34, 46, 16, 18 };
    private int[]      deathX = { 20, 25, 26, 34 }, deathY = { 24, 33, 33, 18 };

    private GameCanvas canvas;

    public Enemies(GameCanvas canvas, Sprite[] images, Sprite[] playerImages)
    {
        this.canvas = canvas;

        // Stages 0 and 2 build playerUnits with the nine-argument Koopa constructor, stage 1 with
        // the eleven-argument form; enemyUnits always use the eleven-argument form, with
        // attackFrames/hitX/hitY in stage 0 and moveFrames/deathX/deathY in stages 1 and 2.
        if (GameCanvas.stage == 0)
        {
            enemyCount = playerCount = 2;

            playerUnits = new Koopa[playerCount];
            for (int i = 0; i < playerCount; i++)
            {
                playerUnits[i] = new Koopa(canvas, images[0], images[1], images[2], images[3], idleFrames, attackX, attackY, 0);
            }

            enemyUnits = new Koopa[enemyCount];
            for (int i = 0; i < enemyCount; i++)
            {
                enemyUnits[i] = new Koopa(canvas, playerImages[0], playerImages[1], playerImages[2], playerImages[3], playerImages[4],
                        attackFrames, hitX, hitY, 1, 1);
            }
        }
        else if (GameCanvas.stage == 1)
        {
            enemyCount = playerCount = 2;

            // Sized by enemyCount but filled up to playerCount; both are 2 here, so the array and
            // loop agree.
            playerUnits = new Koopa[enemyCount];
            for (int i = 0; i < playerCount; i++)
            {
                playerUnits[i] = new Koopa(canvas, images[0], images[1], images[2], images[3], images[4], attackFrames, hitX, hitY, 1,
                        1);
            }

            enemyUnits = new Koopa[playerCount];
            for (int i = 0; i < playerCount; i++)
            {
                enemyUnits[i] = new Koopa(canvas, playerImages[0], playerImages[1], playerImages[2], playerImages[3], playerImages[4],
                        moveFrames, deathX, deathY, 2, 2);
            }
        }
        else if (GameCanvas.stage == 2)
        {
            enemyCount = playerCount = 2;

            playerUnits = new Koopa[playerCount];
            for (int i = 0; i < playerCount; i++)
            {
                playerUnits[i] = new Koopa(canvas, images[0], images[1], images[2], images[3], idleFrames, attackX, attackY, 0);
            }

            enemyUnits = new Koopa[playerCount];
            for (int i = 0; i < playerCount; i++)
            {
                enemyUnits[i] = new Koopa(canvas, playerImages[0], playerImages[1], playerImages[2], playerImages[3], playerImages[4],
                        moveFrames, deathX, deathY, 2, 2);
            }
        }
    }

    /**
     * Kills every unit, then costs the boss 3 health through hitBySpecial.
     */
    final void killAll()
    {
        for (int i = 0; i < playerCount; i++)
        {
            playerUnits[i].kill();
        }
        for (int i = 0; i < enemyCount; i++)
        {
            enemyUnits[i].kill();
        }
        // hitBySpecial returns at once while the boss is inactive, so killing units outside a boss
        // fight costs no health.
        Boss.hitBySpecial();
    }

    /**
     * Type 0 uses playerUnits and type 1 enemyUnits; only the first inactive slot is filled, and
     * if every slot is active or type is anything else the call does nothing.
     */
    public final void spawn(int x, int y, int vx, int vy, int type, int option)
    {
        switch (type)
        {
            case 0:
                for (int i = 0; i < playerCount; i++)
                {
                    if (!playerUnits[i].active)
                    {
                        if (GameCanvas.stage == 0)
                        {
                            // Stage 0 always passes true as the last flag; later stages draw it at
                            // random.
                            playerUnits[i].spawn(x, y, vx, vy, 2, 1, option, true);
                        }
                        else
                        {
                            if (GameCanvas.stage == 1)
                            {
                                // nextRandom(0, 100) yields 0 to 100, so the flag is true for 76
                                // to 100, 25 of 101 values. Stage 1 passes 4 where stages 0 and 2
                                // pass 2.
                                playerUnits[i].spawn(x, y, vx, vy, 4, 1, option, canvas.nextRandom(0, 100) > 75);
                                return;
                            }
                            else if (GameCanvas.stage != 2)
                            {
                                return;
                            }
                            playerUnits[i].spawn(x, y, vx, vy, 2, 1, option, canvas.nextRandom(0, 100) > 75);
                        }
                        return;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < enemyCount; i++)
                {
                    if (!enemyUnits[i].active)
                    {
                        // Only stage 1 randomizes the flag for this group, with the same 25-in-101
                        // chance; every other stage passes false.
                        if (GameCanvas.stage == 1)
                        {
                            enemyUnits[i].spawn(x, y, vx, vy, 3, 1, option, canvas.nextRandom(0, 100) > 75);
                        }
                        else
                        {
                            enemyUnits[i].spawn(x, y, vx, vy, 3, 1, option, false);
                        }
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * All of playerUnits update before any of enemyUnits; drawUnits renders in the same order.
     */
    public final void updateUnits()
    {
        for (int i = 0; i < playerCount; i++)
        {
            playerUnits[i].update();
        }
        for (int i = 0; i < enemyCount; i++)
        {
            enemyUnits[i].update();
        }
    }

    public final void drawUnits()
    {
        for (int i = 0; i < playerCount; i++)
        {
            playerUnits[i].render();
        }
        for (int i = 0; i < enemyCount; i++)
        {
            enemyUnits[i].render();
        }
    }
}
