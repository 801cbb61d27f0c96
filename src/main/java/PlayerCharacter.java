/**
 * Runs the player character as a state machine held in the static field state, which indexes the
 * per-state size tables, the stateFrame counters and the sprite drawn. update reads the KeyState
 * flags to switch states, walks with tile-edge snapping, scrolls the camera through the GameScene
 * offsets and applies gravity. render draws the current state and advances its frame, and for the
 * throw, rope, swing and climb states it also moves the character and finishes the state change.
 * posX4/posY4 are the sprite's top-left on screen and worldX/worldY are the feet in map pixels.
 * Character moves change both pairs, while camera scrolling shifts only the screen pair.
 */
public final class PlayerCharacter extends GridUtil {
	private int hitX = 0;
	private int hitY = 0;
	/**
	 * Set to 20 by the special attack and lowered by one on each update until it reaches 0.
	 */
	public static int hurtTimer = 0;
	/**
	 * Screen x of the sprite's left edge for the 22-wide base frame; camera scrolling pulls it
	 * back toward the guide column.
	 */
	public static int posX4;
	/**
	 * Pixels already climbed in state 15 or 16; it shrinks the state 15 swing step and returns to
	 * 0 on reaching the hook.
	 */
	private int riseDistance;
	/**
	 * Also the index into frameWidths, frameHeights, frameCounts and stateFrame, so any new state
	 * needs an entry in each of them.
	 */
	public static int state;
	public static int posY4;

	/**
	 * Counts updates spent on the ground and wraps to 0 after passing 5.
	 */
	private static int stepCount;
	/**
	 * Per-frame swing step for states 7 and 15 in tenths of the rope length, indexed by
	 * stateFrame[7] (0..6); paired with offsetY, whose entries sum to 0 so a full pass ends at the
	 * starting height.
	 */
	private int[] offsetX = { 2, 3, 7, 7, 3, 2, 0 };
	private static int dartDamage = 1;
	/**
	 * Map pixel x of the character's left edge; with 24 px tiles, worldX / 24 is the column.
	 */
	private static int worldX;
	/**
	 * Where the rope leaves the body in each swing frame; facing left it is measured from the
	 * frame's right edge.
	 */
	private int[] tailOffsetX = { 23, 19, 22, 22, 10, 10, 1 };
	private int rightLimit;
	private int[] hitOffsetY;
	/**
	 * 0 faces right (flip true, darts at +17), 1 faces left.
	 */
	private static int facing;
	/**
	 * Frames per state before the animation wraps or the state ends; for walking it is the timer
	 * limit.
	 */
	private int[] frameCounts;
	/**
	 * Rope length in 20 px steps; in state 6 facing left it counts down and goes negative.
	 */
	private int comboLevel;
	private int guideMargin;
	/**
	 * Widths per state, 0 where a state has no sprite; entry 0 also serves as the body width in
	 * every collision probe.
	 */
	public static final int[] frameWidths = { 22, 27, 25, 34, 35, 25, 27, 25, 25, 23, 30, 0, 0, 26, 39, 25, 25, 24, 0, 0,
			0, 0 };
	private int[] tailOffsetY;
	/**
	 * Walk animation timer.
	 */
	private int stateTimer;
	/**
	 * Feet row in map pixels, tested one pixel below for ground and one pixel above for walls.
	 */
	private static int worldY;
	private int[] offsetY;
	private int[] fxOffsetX = { -43, -24, -1, -2 };
	/**
	 * Screen row that vertical scrolling pulls posY4 toward.
	 */
	private int centerY;
	private Fireball[] darts;
	/**
	 * Pixels per walking step and per scroll step.
	 */
	private static int moveSpeed = 9;
	private int[] hitOffsetX;
	/**
	 * Set when the vertical rope's tip finds isWalkable false; Up then starts the climb (state
	 * 16).
	 */
	private boolean climbing;
	/**
	 * Horizontal scroll applied during this update, reset to 0 at its start; negative while the
	 * view moves right.
	 */
	public static int scrollDx;
	public static final int[] frameHeights = { 34, 34, 27, 31, 27, 31, 31, 33, 45, 42, 26, 0, 0, 34, 19, 33, 45, 32, 0, 0,
			0, 0 };
	public static int scrollDy;
	private int[] fxOffsetY = { -8, 1, -3, -5 };
	private Enemies enemies;
	/**
	 * Set when the diagonal rope's tip finds isWalkable false; Up then starts the swing (state 7).
	 */
	private boolean landed;
	/**
	 * Current frame of each state, kept when the state is left; state 15 uses slot 7.
	 */
	private int[] stateFrame;
	private GameCanvas renderer;
	/**
	 * Completed four-frame cycles of the special attack effect.
	 */
	private static int specialCycles = 0;

	/**
	 * Because state, stepCount and facing are static, setting them here from stateTimer's 0 resets
	 * them for every instance.
	 */
	public PlayerCharacter(GameCanvas renderer, Enemies enemies) {
		this.stateFrame = new int[21];
		this.offsetY = new int[] { 3, 2, 2, -2, -2, -3, 0 };
		this.frameCounts = new int[] { 2, 4, 1, 2, 1, 1, 1, 7, 1, 1, 0, 0, 0, 2, 1, 7, 1, 4, 0, 0, 0, 0, 0 };
		this.guideMargin = 60;
		this.stateTimer = 0;
		this.centerY = 262;
		this.hitOffsetX = new int[] { 5, 2, 3, 4, 8, 7, 6, 6 };
		this.hitOffsetY = new int[] { 6, 8, 7, 7, 6, 7, 6, 6 };
		this.riseDistance = 0;
		this.tailOffsetX = new int[] { 23, 19, 22, 22, 10, 10, 1 };
		this.tailOffsetY = new int[] { 9, 1, 7, 7, 7, 7, 12 };
		this.landed = false;
		this.climbing = false;
		this.fxOffsetX = new int[] { -43, -24, -1, -2 };
		this.fxOffsetY = new int[] { -8, 1, -3, -5 };
		this.comboLevel = 1;
		this.renderer = renderer;
		this.enemies = enemies;
		this.state = this.stateTimer;
		this.stepCount = this.stateTimer;
		this.facing = this.stateTimer;
		// Screen width used as the right edge for the dialog check, the level exit and the
		// diagonal rope.
		this.rightLimit = GameCanvas.screenWidth;
		this.darts = new Fireball[5];
		int i = 0;
		// Only slots 0 to 3 are created. Every loop over darts stops at 4.
		while (i < 4) {
			this.darts[i] = new Fireball(renderer, GameScene.sprite11, this.stateTimer);
			++i;
		}
	}

	/**
	 * Spawns a dart from the first inactive slot among 0..3, so with four in flight nothing is
	 * thrown. Facing 0 starts at posX4 + 22 moving +17, facing 1 starts 10 px left of posX4 moving
	 * -17, and any other facing leaves start and speed at 0.
	 */
	private void throwDart(int damage) {
		int startX = 0;
		int startY = 0;
		int speed = 0;
		if (this.facing == 0) {
			startX = this.posX4 + this.frameWidths[0];
			startY = this.posY4;
			speed = 17;
		} else if (this.facing == 1) {
			startX = this.posX4 - 10;
			startY = this.posY4;
			speed = -17;
		}

		int i = 0;
		while (i < 4) {
			if (!this.darts[i].active) {
				// render has already reset state before calling, so from state 4 (now 2) the dart
				// starts 34 - 27 = 7 px lower, and from state 3 (now 0) it starts at posY4.
				this.darts[i].spawn(startX, startY + (this.frameHeights[0] - this.frameHeights[state]), damage, speed,
						0, 3);
				break;
			}
			++i;
		}

	}

	/**
	 * newY is the feet row: e.g. cameraY 3 and newY 200 give worldY 3 × 24 + 200 = 272 and posY4
	 * 200 - 34 = 166. cameraX resets to 0, so worldX equals newX.
	 */
	public static void setPosition(int newX, int newY) {
		PlayerCharacter.state = 0;
		PlayerCharacter.facing = 0;
		PlayerCharacter.posX4 = newX;
		PlayerCharacter.posY4 = newY - PlayerCharacter.frameHeights[0];
		GameScene.cameraX = 0;
		PlayerCharacter.worldX = newX;
		PlayerCharacter.worldY = GameScene.cameraY * 24 + newY;
		return;
	}

	// Opens the dialog when the tile ahead has the given id or lies outside the map.
	private void openDialogAhead(int tile) {
		if (state == 0 || state == 1) {
			// The probe lies 24 px past the base frame's right edge and 5 px above the feet
			// whatever the facing; e.g. worldX 100, worldY 240 probe column 146 / 24 = 6, row 235
			// / 24 = 9.
			int aheadX = worldX + frameWidths[0] + 24;
			int aheadY = worldY - 5;
			boolean differs = aheadY >= 0 && aheadX >= 0 && (aheadY / 24) < TileMap.rowCount && (aheadX / 24) < TileMap.rowLength
					? tile != TileMap.eventIds[aheadY / 24][aheadX / 24]
					: false;
			// Keeps the dialog shut once the sprite's right edge reaches rightLimit.
			if (!differs && posX4 < this.rightLimit - frameWidths[0]) {
				GameScene.dialogActive = true;
			}
		}
	}

	public final void update() {
		scrollDx = 0;
		scrollDy = 0;
		this.openDialogAhead(7);
		this.openDialogAhead(8);

		// The rope-key, fire, up and down flags are cleared once read, so each press acts once,
		// while left and right act on every update they stay set. num1 starts the diagonal rope
		// only when standing and facing left, num3 only when standing and facing right.
		if (KeyState.num1) {
			switch (state) {
			case 0:
				if (facing == 1) {
					comboLevel = 1;
					state = 6;
					landed = false;
					climbing = false;
				}
			}
			KeyState.num1 = false;
		} else if (KeyState.num3) {
			switch (state) {
			case 0:
				if (facing == 0) {
					comboLevel = 1;
					state = 6;
					landed = false;
					climbing = false;
				}
			}
			KeyState.num3 = false;
		}

		// Throws from standing (3) or crouching (4); the dart leaves when render finishes that
		// animation.
		if (KeyState.fire) {
			switch (state) {
			case 0:
				state = 3;
				break;
			case 2:
				state = 4;
			}
			KeyState.fire = false;
		} else if (KeyState.up) {
			switch (state) {
			case 0:
				comboLevel = 1;
				state = 5;
				climbing = false;
				break;
			case 2:
				state = 0;
				break;
			case 5:
				if (climbing) {
					state = 16;
				}
				break;
			case 6:
				// Once the diagonal rope has hooked, the character jumps 22 px up and toward it
				// and the swing starts at frame 1.
				if (landed) {
					if (facing == 0) {
						worldX += 22;
						posX4 += 22;
						worldY -= 22;
						posY4 -= 22;
						state = 7;
						stateFrame[state] = 1;
					} else {
						worldX -= 22;
						posX4 -= 22;
						worldY -= 22;
						posY4 -= 22;
						state = 7;
						stateFrame[state] = 1;
					}
				}
				break;
			// Up during a swing starts pulling up the rope (15); while hanging (8) it climbs onto
			// the ledge (10).
			case 7:
				state = 15;
				break;
			case 8:
				state = 10;
			}
			KeyState.up = false;
		} else if (KeyState.down) {
			switch (state) {
			case 0:
				state = 2;
				break;
			case 5:
				state = 0;
				comboLevel = 1;
				break;
			case 6:
				state = 0;
				comboLevel = 1;
				break;
			// Dropping from the swing falls (state 9); if isWalkable is false at mid-width 8 px
			// above the feet, the character is first lifted a whole tile.
			case 7:
				state = 9;
				if (!isWalkable(worldX + frameWidths[0] / 2, worldY - 8)) {
					posY4 -= 24;
					worldY -= 24;
				}
				break;
			case 8:
				state = 0;
			}

			KeyState.down = false;
		}

		if (KeyState.left) {
			// Turning changes facing and state without moving; from hanging it leads to state 13.
			if (facing != 1) {
				switch (state) {
				case 0:
					state = 1;
					facing = 1;
					stateFrame[state] = 0;
					break;
				case 2:
					facing = 1;
					break;
				case 8:
					stateFrame[state] = 0;
					state = 13;
				}
			} else {
				switch (state) {
				case 0:
					state = 1;
					stateFrame[state] = 0;
					break;
				// From stateTimer 0 with frameCounts[1] = 4, successive updates give frames 1, 0,
				// 1, 2, then the fifth resets frame and timer to 0.
				case 1:
					stateTimer++;
					if (stateTimer > frameCounts[state]) {
						stateFrame[state] = 0;
						stateTimer = 0;
					} else if (stateTimer == 2) {
						stateFrame[state] = 0;
					} else {
						stateFrame[state]++;
					}
					break;
				// The hanging frame cycles 0..3, though render always draws column 0 for state 8.
				case 8:
					stateFrame[state] += 1;
					if (stateFrame[state] > 3) {
						stateFrame[state] = 0;
					}
				}
				if (state == 1) {
					// Walking left stops 10 px from the screen's left edge.
					if (posX4 - moveSpeed >= 10) {
						// Probes at foot height and half the base height above it; if either is
						// false, worldX drops to its tile's left edge instead, e.g. 53 becomes 48,
						// and an aligned worldX stays put.
						if (!isWalkable(worldX - moveSpeed, worldY - 1)
								|| !isWalkable(worldX - moveSpeed, worldY - 1 - frameHeights[0] / 2)) {
							int rem = worldX % 24;
							worldX -= rem;
							posX4 -= rem;
						} else {
							worldX -= moveSpeed;
							posX4 -= moveSpeed;
						}
					}
				}
			}
		} else if (KeyState.right) {
			if (facing != 0) {
				switch (state) {
				case 0:
					state = 1;
					stateFrame[state] = 0;
					facing = 0;
					break;
				case 2:
					facing = 0;
					break;
				case 8:
					state = 13;
				}
			} else {
				switch (state) {
				case 0:
					state = 1;
					stateFrame[state] = 0;
					break;
				case 1:
					stateTimer++;
					if (stateTimer > frameCounts[state]) {
						stateFrame[state] = 0;
						stateTimer = 0;
					} else if (stateTimer == 2) {
						stateFrame[state] = 0;
					} else {
						stateFrame[state]++;
					}
					break;
				case 8:
					stateFrame[state]++;
					if (stateFrame[state] > 3) {
						stateFrame[state] = 0;
					}
				}

				// Leaving past the right limit completes the level only while the stage is below
				// 2.
				if (posX4 > rightLimit - 10) {
					if (GameCanvas.stage < 2) {
						GameCanvas.stageComplete = true;
					}
				} else if (state == 1) {
					// On a false probe the right edge moves up to the next multiple of 24: worldX
					// 40 has edge 62, rem = (24 - 14) % 24 = 10, giving edge 72; the outer % 24
					// makes an aligned edge give 0.
					if (!isWalkable(worldX + moveSpeed + this.frameWidths[0], worldY - 1)
							|| !isWalkable(worldX + moveSpeed + this.frameWidths[0],
									worldY - 1 - this.frameHeights[0] / 2)) {
						int rem = (24 - (worldX + frameWidths[0]) % 24) % 24;
						worldX += rem;
						posX4 += rem;
					} else {
						worldX += moveSpeed;
						posX4 += moveSpeed;
					}
				}
			}
		} else if (KeyState.num7) {
			KeyState.num7 = false;
			// Only when standing with more than 1 health: it costs one health, calls killAll on
			// enemies, and render plays state 17.
			if (state == 0 && GameCanvas.health > 1) {
				state = 17;
				hurtTimer = 20;
				--GameCanvas.health;
				enemies.killAll();
			}
		} else {
			// With no direction or special key held, walking returns to standing.
			if (state == 1) {
				state = 0;
			}
		}

		if (hurtTimer > 0) {
			--hurtTimer;
		}

		// Guide column the camera keeps the character on: 60 px from the left when facing right,
		// 60 px plus the body width from the right when facing left.
		int guide = 0;
		if (facing == 0) {
			guide = guideMargin;
		} else if (facing == 1) {
			guide = GameCanvas.screenWidth - guideMargin - frameWidths[0];
		}

		// More than a step past the guide scrolls 9 px: posX4 and offsetX both move, and each time
		// offsetX passes -24 it wraps and cameraX advances a column, leaving worldX unchanged.
		// This stops once cameraX reaches rowLength - viewColumns - 3.
		if (posX4 >= guide + moveSpeed) {
			if (GameScene.cameraX < TileMap.rowLength - TileMap.viewColumns - 3) {
				posX4 -= moveSpeed;
				scrollDx = -moveSpeed;
				GameScene.offsetX -= moveSpeed;
				if (GameScene.offsetX <= -24) {
					GameScene.offsetX += 24;
					++GameScene.cameraX;
				}
			}
		} else if (posX4 <= guide - moveSpeed) {
			if (GameScene.cameraX > 0) {
				posX4 += moveSpeed;
				scrollDx = moveSpeed;
				GameScene.offsetX += moveSpeed;
				if (GameScene.offsetX >= 0) {
					GameScene.offsetX -= 24;
					--GameScene.cameraX;
				}
			}
		} else if (posX4 - moveSpeed < guide && posX4 + moveSpeed > guide) {
			if (posX4 >= guide) {
				scrollDx = -(posX4 - guide);
				posX4 = guide;
				GameScene.offsetX += scrollDx;
				if (GameScene.offsetX <= -24) {
					GameScene.offsetX += 24;
					++GameScene.cameraX;
				}
			} else if (GameScene.cameraX > 0) {
				scrollDx = guide - posX4;
				posX4 = guide;
				GameScene.offsetX += scrollDx;
				if (GameScene.offsetX >= 0) {
					GameScene.offsetX -= 24;
					--GameScene.cameraX;
				}
			}
		} else {
			scrollDx = 0;
		}

		// Hanging (8) and ledge climbing (10) skip vertical scrolling and gravity; states 7, 15
		// and 16 skip them too but move their hook point with the scroll.
		if (state != 8 && state != 10) {
			if (state != 7 && state != 15 && state != 16) {
				// posY4 is pulled toward centerY by 9 px while farther than a step, then by the
				// remaining gap; at the top or bottom camera row it is left alone.
				if (posY4 < centerY - moveSpeed) {
					if (GameScene.cameraY > 0) {
						posY4 += moveSpeed;
						scrollDy = moveSpeed;
						GameScene.offsetY += moveSpeed;
						if (GameScene.offsetY >= 0) {
							GameScene.offsetY -= 24;
							--GameScene.cameraY;
						}
					}
				} else if (posY4 > centerY + moveSpeed) {
					if (GameScene.cameraY < TileMap.rowCount - TileMap.viewRows) {
						posY4 -= moveSpeed;
						GameScene.offsetY -= moveSpeed;
						scrollDy = -moveSpeed;
						if (GameScene.offsetY <= -24) {
							GameScene.offsetY += 24;
							++GameScene.cameraY;
						}
					} else if (posY4 + this.frameHeights[0] > GameCanvas.screenHeight) {
						GameCanvas.playerDead = true;
					}
				} else if (posY4 > centerY) {
					if (GameScene.cameraY < TileMap.rowCount - TileMap.viewRows) {
						int rem = (posY4 - centerY) % 24;
						posY4 -= rem;
						scrollDy = -rem;
						GameScene.offsetY -= rem;
						if (GameScene.offsetY <= -24) {
							GameScene.offsetY += 24;
							++GameScene.cameraY;
						}
					} else if (posY4 + this.frameHeights[0] > GameCanvas.screenHeight) {
						GameCanvas.playerDead = true;
					}
				} else if (posY4 < centerY) {
					if (GameScene.cameraY > 0) {
						int rem = (centerY - posY4) % 24;
						posY4 += rem;
						scrollDy = rem;
						GameScene.offsetY += rem;
						if (GameScene.offsetY >= 0) {
							GameScene.offsetY -= 24;
							--GameScene.cameraY;
						}
					}
				} else {
					scrollDy = 0;
				}

				// The ground probe sits at mid-width, 3 px behind the facing direction and one
				// pixel below the feet.
				int bias = 0;
				if (facing == 0) {
					bias = 3;
				} else if (facing == 1) {
					bias = -3;
				}

				// Runs every update outside the skipped states, so standing, walking and throwing
				// all fall 10 px per update where the probe is true.
				if (isWalkable(worldX + frameWidths[0] / 2 - bias, worldY + 1)) {
					posY4 += 10;
					worldY += 10;
					state = 9;
				} else {
					// Rounds worldY to the nearest multiple of 24: remainders 0..13 go down (50
					// gives rem -2, so 48) and 14..23 go up (40 gives rem 8, so 48).
					int rem = 10 - (worldY + 10) % 24;
					worldY += rem;
					posY4 += rem;
					stepCount++;
					if (state == 9) {
						state = 0;
					}

					if (stepCount > 5) {
						stepCount = 0;
					}
				}
			} else {
				// Keeps the hook point at the same place in the scrolled view.
				hitX += scrollDx;
				hitY += scrollDy;
			}

		}
	}

	public final void render() {
		int width = this.frameWidths[state];
		int height = this.frameHeights[state];
		// Facing left, a frame wider than the base shifts left by the extra width so its right
		// edge stays at posX4 + 22; usy shifts taller frames up so each frame's bottom stays at
		// posY4 + 34. E.g. state 3, 34 wide, draws 12 px left.
		int usx = 0;
		if (this.facing == 1) {
			usx = this.frameWidths[state] - this.frameWidths[0];
		}
		int usy = this.frameHeights[state] - this.frameHeights[0];
		boolean flip = true;
		if (this.facing == 1) {
			flip = false;
		}

		int hitOffsetX4;
		int depth;
		int depth1;
		int stepX;
		int stepY;
		int i;
		switch (state) {
		case 0:
			this.renderer.drawSprite(posX4, posY4, width, height, width * this.stateFrame[state], 0, GameScene.sprite0, flip);
			this.stateFrame[state]++;
			if (this.stateFrame[state] >= this.frameCounts[state]) {
				this.stateFrame[state] = 0;
			}
			break;
		case 1:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0, GameScene.sprite1, flip);
			break;
		case 2:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0, GameScene.sprite2, flip);
			break;
		// Two throw frames, then standing and the dart leaves.
		case 3:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0, GameScene.sprite3, flip);
			this.stateFrame[state]++;
			if (this.stateFrame[state] >= this.frameCounts[state]) {
				this.stateFrame[state] = 0;
				state = 0;
				this.throwDart(dartDamage);
			}
			break;
		case 4:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0, GameScene.sprite4, flip);
			this.stateFrame[state]++;
			if (this.stateFrame[state] >= this.frameCounts[state]) {
				this.stateFrame[state] = 0;
				state = 2;
				this.throwDart(dartDamage);
			}
			break;
		// The vertical rope grows 20 px per render; a false probe at its tip stores the hook point
		// and sets climbing, leaving comboLevel so later renders keep it hooked, while three
		// misses (20, 40, 60 px) drop it and the character stands.
		case 5:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0, GameScene.sprite5, flip);
			if (flip) {
				this.renderer.drawSprite(posX4 - usx + 16 - this.offsetX[1], posY4 - usy - this.comboLevel * 20 + this.offsetY[1], 10, 8,
						30, 0, GameScene.sprite12, true);
				this.renderer.drawLine(posX4 - usx + 16 + this.offsetX[1], posY4 - usy + 10 + this.offsetY[1],
						posX4 - usx + 16 + this.offsetX[1], posY4 - usy - this.comboLevel * 20, 2, 15);
				stepX = worldX + this.frameWidths[0];
				stepY = worldY - height - this.comboLevel * 20 + 10;
				if (!isWalkable(stepX, stepY)) {
					this.hitX = posX4 - usx + width;
					this.hitY = posY4 - usy - this.comboLevel * 20 + 10;
					this.climbing = true;
				} else {
					++this.comboLevel;
					if (this.comboLevel > 3) {
						this.comboLevel = 1;
						state = 0;
					}
				}
			} else {
				this.renderer.drawSprite(posX4 - usx - this.offsetX[1] + 5, posY4 - usy - this.comboLevel * 20 + this.offsetY[1], 10, 8,
						30, 0, GameScene.sprite12, false);
				this.renderer.drawLine(posX4 - usx + 5, posY4 - usy + 10, posX4 - usx + 5, posY4 - usy - this.comboLevel * 20,
						2, 15);
				stepX = worldX;
				stepY = worldY - height - this.comboLevel * 20 + 10;
				if (!isWalkable(stepX, stepY)) {
					this.hitX = posX4 - usx;
					this.hitY = posY4 - usy - this.comboLevel * 20 + 10;
					this.climbing = true;
				} else {
					++this.comboLevel;
					if (this.comboLevel > 3) {
						this.comboLevel = 1;
						state = 0;
					}
				}
			}
			break;
		// Diagonal rope: facing right its tip moves 20 px right and 20 px up per render for up to
		// three steps, ending early if it would pass rightLimit; a false probe there sets landed
		// and the hook point for Up to start the swing.
		case 6:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0, GameScene.sprite6, flip);
			if (flip) {
				this.renderer.drawSprite(posX4 - usx + width + this.comboLevel * 20 - this.offsetX[1],
						posY4 - usy - this.comboLevel * 20 + this.offsetY[1], 10, 8, 10 * this.stateFrame[state], 0,
						GameScene.sprite12, true);
				this.renderer.drawLine(posX4 - usx + width, posY4 - usy + 10, posX4 - usx + width + this.comboLevel * 20,
						posY4 - usy - this.comboLevel * 20 + 10, 2, 15);
				stepX = worldX + this.comboLevel * 20 + this.frameWidths[0];
				stepY = worldY - height - this.comboLevel * 20 + 10;
				if (!isWalkable(stepX, stepY)) {
					this.landed = true;
					this.hitX = posX4 - usx + width + this.comboLevel * 20;
					this.hitY = posY4 - usy - this.comboLevel * 20 + 10;
				} else {
					++this.comboLevel;
					if (this.comboLevel > 3 || posX4 - usx + width + this.comboLevel * 20 > this.rightLimit) {
						this.comboLevel = 1;
						state = 0;
					}
				}
			} else {
				this.renderer.drawSprite(posX4 - usx + this.comboLevel * 20, posY4 - usy + this.comboLevel * 20 + 10, 10, 8,
						10 * this.stateFrame[state], 0, GameScene.sprite12, false);
				this.renderer.drawLine(posX4 - usx, posY4 - usy + 10, posX4 - usx + this.comboLevel * 20,
						posY4 - usy + this.comboLevel * 20 + 10, 2, 15);
				stepX = worldX + this.comboLevel * 20;
				stepY = worldY - height + this.comboLevel * 20 + 10;
				if (!isWalkable(stepX, stepY)) {
					this.landed = true;
					this.hitX = posX4 - usx + this.comboLevel * 20;
					this.hitY = posY4 - usy + this.comboLevel * 20 + 10;
				} else {
					// Facing left comboLevel counts down, so the tip offsets turn negative and
					// move left and up; the rope is dropped once comboLevel is below -4 or the tip
					// leaves the screen's left edge.
					--this.comboLevel;
					if (this.comboLevel < -4 || posX4 - usx + this.comboLevel * 20 < 0) {
						this.comboLevel = 1;
						state = 0;
					}
				}
			}
			break;
		// Swing: each frame moves the character by the offset tables times rope length / 10. At
		// comboLevel 1 the steps are 2 × offsetX and 2 × offsetY, 48 px along facing and 0
		// vertically over a full pass, after which facing flips and the next pass swings back.
		case 7:
			hitOffsetX4 = Math.abs(this.comboLevel) * 20;
			// Integer division truncates each step; e.g. comboLevel 2 at frame 2 gives 40 × 7 / 10
			// = 28 px.
			depth = hitOffsetX4 * this.offsetY[this.stateFrame[state]] / 10;
			depth1 = hitOffsetX4 * this.offsetX[this.stateFrame[state]] / 10;
			if (this.facing == 0) {
				posX4 += depth1;
				posY4 += depth;
				worldX += depth1;
				worldY += depth;

				this.renderer.drawSprite(this.hitX - this.hitOffsetX[this.stateFrame[state]],
						this.hitY - this.hitOffsetY[this.stateFrame[state]], 10, 8, 10 * this.stateFrame[state], 0,
						GameScene.sprite12, flip);
				this.renderer.drawLine(posX4 - usx + this.tailOffsetX[this.stateFrame[state]],
						posY4 - usy + this.tailOffsetY[this.stateFrame[state]], this.hitX, this.hitY, 2, 15);
				this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0,
						GameScene.sprite7, flip);
			} else {
				posX4 -= depth1;
				posY4 += depth;
				worldX -= depth1;
				worldY += depth;

				this.renderer.drawSprite(this.hitX - this.hitOffsetX[this.stateFrame[state]],
						this.hitY - this.hitOffsetY[this.stateFrame[state]], 10, 8, 10 * this.stateFrame[state], 0,
						GameScene.sprite12, flip);
				this.renderer.drawLine(posX4 - usx + (width - this.tailOffsetX[this.stateFrame[state]]),
						posY4 - usy + this.tailOffsetY[this.stateFrame[state]], this.hitX, this.hitY, 2, 15);
				this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0,
						GameScene.sprite7, flip);
			}

			this.stateFrame[state]++;
			if (this.stateFrame[state] >= this.frameCounts[state]) {
				this.stateFrame[state] = 0;
				if (this.facing == 0) {
					this.facing = 1;
				} else {
					this.facing = 0;
				}
			}
			break;
		// Always draws sheet column 0.
		case 8:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, 0, 0, GameScene.sprite8, flip);
			break;
		case 9:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0,
					GameScene.sprite9, flip);
			break;
		// Takes two renders: up one tile (24 px), then up the base height (34) drawn with the
		// crouch frame, then standing.
		case 10:
			if (this.stateFrame[state] == 0) {
				this.renderer.drawSprite(posX4, posY4, width, height, width * this.stateFrame[state], 0,
						GameScene.sprite10, flip);
				posY4 -= 24;
				worldY -= 24;
				this.stateFrame[state] = 1;
			} else if (this.stateFrame[state] == 1) {
				posY4 -= this.frameHeights[0];
				worldY -= this.frameHeights[0];
				this.renderer.drawSprite(posX4, posY4, this.frameWidths[2], this.frameHeights[2], 0, 0,
						GameScene.sprite2, flip);
				this.stateFrame[state] = 0;
				state = 0;
			}
			break;
		// A one-render turn from hanging; health at or below 0 leads to state 14, which sets
		// playerDead.
		case 13:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0,
					GameScene.sprite13, flip);
			if (GameCanvas.health <= 0) {
				state = 14;
			} else {
				state = 0;
			}
			break;
		case 14:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0,
					GameScene.sprite14, flip);
			state = 0;
			GameCanvas.playerDead = true;
			break;
		// Pulling up while swinging uses the state 7 step with riseDistance taken off the rope,
		// e.g. comboLevel 2 after one rise gives (40 - 8) × 3 / 10 = 9 px at frame 1.
		case 15:
			hitOffsetX4 = Math.abs(this.comboLevel) * 20;
			depth = (hitOffsetX4 - this.riseDistance) * this.offsetY[this.stateFrame[7]] / 10;
			depth1 = (hitOffsetX4 - this.riseDistance) * this.offsetX[this.stateFrame[7]] / 10;
			if (this.facing == 0) {
				posX4 += depth1;
				posY4 += depth;
				worldX += depth1;
				worldY += depth;

				this.renderer.drawSprite(this.hitX - this.hitOffsetX[this.stateFrame[7]],
						this.hitY - this.hitOffsetY[this.stateFrame[7]], 10, 8, 10 * this.stateFrame[7], 0,
						GameScene.sprite12, flip);
				this.renderer.drawLine(posX4 - usx + width, posY4 - usy + 10, this.hitX, this.hitY, 2, 15);
				this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[7], 0,
						GameScene.sprite7, flip);
			} else if (this.facing == 1) {
				posX4 -= depth1;
				posY4 += depth;
				worldX -= depth1;
				worldY += depth;

				this.renderer.drawSprite(this.hitX - this.hitOffsetX[this.stateFrame[7]],
						this.hitY - this.hitOffsetY[this.stateFrame[7]], 10, 8, 10 * this.stateFrame[7], 0,
						GameScene.sprite12, flip);
				this.renderer.drawLine(posX4 - usx, posY4 - usy + 10, this.hitX, this.hitY, 2, 15);
				this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[7], 0,
						GameScene.sprite7, flip);
			}

			this.stateFrame[7]++;
			if (this.stateFrame[7] >= this.frameCounts[7]) {
				this.stateFrame[7] = 0;
				if (this.facing == 0) {
					this.facing = 1;
				} else {
					this.facing = 0;
				}
			}

			// Only on swing frames 1 and 5 does the character rise 8 px; once within 8 px of hitY,
			// x snaps so the leading edge meets hitX and the character hangs (state 8).
			if (this.stateFrame[7] == 1 || this.stateFrame[7] == 5) {
				if (this.hitY + 8 < posY4) {
					posY4 -= 8;
					worldY -= 8;
					this.riseDistance += 8;
				} else {
					i = 0;
					if (this.facing == 0) {
						i = this.hitX - posX4 - frameWidths[0];
					} else if (this.facing == 1) {
						i = this.hitX - posX4;
					}

					posX4 += i;
					worldX += i;
					state = 8;
					riseDistance = 0;
				}
			}
			break;
		// Climbing the vertical rope rises 8 px per render, then aligns to the hook the same way
		// and hangs.
		case 16:
			if (this.facing == 0) {
				this.renderer.drawSprite(this.hitX - this.offsetX[1], this.hitY - this.offsetY[1], 10, 8, 30, 0,
						GameScene.sprite12, flip);
				this.renderer.drawLine(posX4 - usx + width, posY4 - usy + 10, this.hitX, this.hitY, 2, 15);
				this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[state], 0,
						GameScene.sprite8, flip);
			} else if (this.facing == 1) {
				this.renderer.drawSprite(this.hitX - this.offsetX[1], this.hitY - this.offsetY[1], 10, 8, 30, 0,
						GameScene.sprite12, flip);
				this.renderer.drawLine(posX4 - usx, posY4 - usy + 10, this.hitX, this.hitY, 2, 15);
				this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * this.stateFrame[5], 0,
						GameScene.sprite8, flip);
			}

			if (this.hitY + 8 < posY4) {
				posY4 -= 8;
				worldY -= 8;
				this.riseDistance += 8;
			} else {
				i = 0;
				if (this.facing == 0) {
					i = this.hitX - posX4 - frameWidths[0];
				} else if (this.facing == 1) {
					i = this.hitX - posX4;
				}

				posX4 += i;
				worldX += i;
				state = 8;
				this.riseDistance = 0;
			}

			break;
		// The body alternates two columns while the 47 × 16 effect steps through four frames; the
		// state ends at the end of the fifth cycle, when specialCycles exceeds 3, so after 20
		// renders.
		case 17:
			this.renderer.drawSprite(posX4 - usx, posY4 - usy, width, height, width * (this.stateFrame[state] % 2), 0,
					GameScene.spriteSpecial, flip);
			this.renderer.drawSprite(posX4 - usx + this.fxOffsetX[this.stateFrame[state]],
					posY4 - usy + this.fxOffsetY[this.stateFrame[state]], 47, 16, 47 * this.stateFrame[state], 0,
					GameScene.spriteSpecialEffect, true);
			this.stateFrame[state]++;
			if (this.stateFrame[state] >= this.frameCounts[state]) {
				this.stateFrame[state] = 0;
				if (specialCycles > 3) {
					state = 0;
					specialCycles = 0;
				} else {
					specialCycles++;
				}
			}
		}

		// Each of the four slots is stepped every render, active or not, with collisions tested
		// against both unit lists of enemies.
		for (i = 0; i < 4; ++i) {
			this.darts[i].move();
			this.darts[i].checkCollisions(this.enemies.playerUnits, this.enemies.enemyUnits);
			this.darts[i].update();
			this.darts[i].checkBounds();
		}
	}
}
