/**
 * Runs one projectile through a two-phase life: phase 0 flies and cycles its frames, and phase 1
 * plays a four-frame explosion. A caller spawns it, then each frame calls move, the hit checks and
 * checkBounds, and calls update last to draw; Koopa.render does this for its pool of three. Kinds
 * 0 and 1 fly straight and vanish after maxTravel pixels, on a wall, off screen or on a hit. Kind
 * 2 bobs along bounceOffsets and always ends in the explosion. Position is in screen pixels and
 * follows the player's scroll on every move.
 */
public final class Fireball extends GridUtil {
    private Sprite frames;
    private GameCanvas game;
    public boolean active;

    private int   width;
    private int   height;
    private int   drawWidth  = 32;
    private int   drawHeight = 32;

    private int   screenX;
    private int   screenY;
    private int   velX;
    private int   damage;
    private int   phase = 0;

    /**
     * Limit on the absolute summed horizontal travel, checked only for kinds other than 2. Kinds
     * outside 0 to 2 keep this default of 60.
     */
    private int maxTravel = 60;
    private int kind;
    private int frameTotal;
    private int frameIndex;
    private int explodeFrame;
    private int travel = 0;

    /**
     * Vertical step per move for kind 2. Only entries 0 to 7 are applied, because move explodes
     * once bounceIndex reaches 8: -6+6+6+7+7+9+9+12 gives a net drop of 50 pixels.
     */
    private int[] bounceOffsets = new int[]{-6, 6, 6, 7, 7, 9, 9, 12, 12};
    private int   bounceIndex = 0;

    /**
     * Leaves frames and game unset, so only the screen bounds are ready.
     */
    public Fireball() {
        active = false;
        maxY   = GameCanvas.screenHeight;
        maxX   = GameCanvas.screenWidth;
    }

    public Fireball(GameCanvas gc, Sprite spr, int type) {
        active = false;
        frames = spr;
        game   = gc;
        kind   = type;
        maxY   = GameCanvas.screenHeight;
        maxX   = GameCanvas.screenWidth;
        phase  = 0;

        if (type == 0) {
            maxTravel = 84;
        } else if (type == 1) {
            maxTravel = 90;
        } else if (type == 2) {
            maxTravel = 120;
        }
    }

    public final void update() {
        if (!active) return;

        // Facing comes from the sign of velX; a velX of zero draws as facing right.
        boolean flipRight = true;
        if (velX < 0) flipRight = false;

        switch (phase) {
            case 0:
                game.drawSprite(screenX, screenY, width, height,
                        width * frameIndex, 0, frames, flipRight);

                // Source frames sit side by side; with total 3 the index runs 0, 1, 2, 0.
                frameIndex++;
                if (frameIndex >= frameTotal) frameIndex = 0;
                break;

            case 1:
                // The explosion is drawn 10 pixels higher, uses 32-pixel frames from
                // GameScene.spriteExplosion and is never flipped.
                game.drawSprite(screenX, screenY - 10, drawWidth, drawHeight,
                        drawWidth * explodeFrame, 0, GameScene.spriteExplosion, true);

                explodeFrame++;
                if (explodeFrame >= 4) {
                    explodeFrame = 0;
                    // Damage lands only when the explosion finishes. Move zeroes damage when kind
                    // 2 ends its bounce or meets a wall, so only a kind 2 that touched the player
                    // through checkHit hurts here.
                    if (damage != 0) {
                        GameCanvas.health -= damage;
                        PlayerCharacter.state = 13;
                    }
                    phase  = 0;
                    active = false;
                }
                break;
        }
    }

    public final void spawn(int x, int y, int dmg, int vx, int oldTile, int total) {
        screenX    = x;
        screenY    = y;
        damage     = dmg;
        velX       = vx;
        frameTotal = total;
        active     = true;
        phase      = 0;
        explodeFrame = 0;
        bounceIndex  = 0;
        travel = 0;

        // Total is the frame count across the sheet; Koopa passes 1, so the whole sprite width is
        // one frame.
        width  = frames.width / total;
        height = frames.height;
    }

    public final void move() {
        if (!active) return;

        // Scroll is applied even while exploding, so the blast stays put relative to the level.
        screenX += PlayerCharacter.scrollDx;
        screenY += PlayerCharacter.scrollDy;

        // Only the flying phase advances on its own.
        if (phase != 0) return;

        screenX += velX;

        if (kind == 2) {
            screenY += bounceOffsets[bounceIndex];
            bounceIndex++;
            if (bounceIndex >= bounceOffsets.length - 1) {
                phase  = 1;
                damage = 0;
            }
        }

        // Probes the point at screenX just below the bottom edge, converted to level pixels as
        // camera cell times 24 minus the scroll offset.
        if (!isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + screenX,
                        GameScene.cameraY * 24 - GameScene.offsetY + screenY + height)) {
            if (kind == 2) {
                phase  = 1;
                damage = 0;
            } else {
                active = false;
                travel = 0;
            }
        }

        // Example: with velX -14 and maxTravel 84 (kind 0), travel reaches -84 after six moves and
        // is kept; at -98 after the seventh move the fireball is dropped.
        if (kind != 2) {
            travel += velX;
            if (Math.abs(travel) > maxTravel) {
                active = false;
                travel = 0;
            }
        }
    }

    public final void checkCollisions(Koopa[] enemiesA, Koopa[] enemiesB) {
        if (!active) return;

        // The boss is tested first and can only be hit in state 0 or 1 with no cooldown. Its top
        // is raised by the height difference from frame 0 so every frame shares one bottom line.
        if (Boss.active &&
            (Boss.state == 0 || Boss.state == 1) &&
            Boss.cooldown <= 0 &&
            overlaps(Boss.moveX,
                     Boss.moveY - (Boss.frameHeights[Boss.state] - Boss.frameHeights[0]),
                     Boss.frameWidths[Boss.state],
                     Boss.frameHeights[Boss.state],
                     screenX, screenY, width, height)) {

            active = false;
            phase  = 0;
            Boss.health -= damage;
            Boss.state  = 2;
            return;
        }

        // The first overlapping target takes the hit and the method returns, so one fireball
        // damages at most one enemy.
        for (int i = 0; i < enemiesA.length; i++) {
            if (!enemiesA[i].active) continue;
            if ((enemiesA[i].state == 0 || enemiesA[i].state == 1) && enemiesA[i].hurtTimer <= 0) {
                if (overlaps(enemiesA[i].screenX,
                             enemiesA[i].screenY - (enemiesA[i].heights[enemiesA[i].state] - enemiesA[i].heights[0]),
                             enemiesA[i].widths[enemiesA[i].state],
                             enemiesA[i].heights[enemiesA[i].state],
                             screenX, screenY, width, height)) {
                    active = false;
                    phase  = 0;
                    explodeFrame = 0;
                    enemiesA[i].health -= damage;
                    enemiesA[i].state = 2;
                    return;
                }
            }
        }

        for (int i = 0; i < enemiesB.length; i++) {
            if (!enemiesB[i].active) continue;
            if ((enemiesB[i].state == 0 || enemiesB[i].state == 1) && enemiesB[i].hurtTimer <= 0) {
                if (overlaps(enemiesB[i].screenX,
                             enemiesB[i].screenY - (enemiesB[i].heights[enemiesB[i].state] - enemiesB[i].heights[0]),
                             enemiesB[i].widths[enemiesB[i].state],
                             enemiesB[i].heights[enemiesB[i].state],
                             screenX, screenY, width, height)) {
                    active = false;
                    phase  = 0;
                    explodeFrame = 0;
                    enemiesB[i].health -= damage;
                    enemiesB[i].state = 2;
                    return;
                }
            }
        }
    }

    public final void checkHit(int x, int y, int w, int h) {
        if (!active) return;
        // The player is skipped while still invulnerable from an earlier hit.
        if (PlayerCharacter.hurtTimer > 0) return;

        if (overlaps(x, y, w, h, screenX, screenY, width, height)) {
            // Kind 2 keeps its damage and starts exploding; update applies the damage once the
            // explosion ends.
            if (kind == 2) {
                phase = 1;
            } else {
                GameCanvas.health -= damage;
                PlayerCharacter.state = 13;
                active = false;
            }
        }
    }

    public final void checkBounds() {
        if (!active) return;

        // The left test subtracts width, so a fireball is dropped once it comes within its own
        // width of the left edge.
        if (screenY <= 0 || screenY >= maxY || screenX - width <= 0 || screenX >= maxX) {
            active = false;
            travel = 0;
        }
    }
}
