/*
 * Loads a level's dialogue script into five linked chains of lines, one per story phase, and plays
 * one chain as a scene of sliding portraits, a growing speech box and typed text. setNowDrama
 * records the phase in dramaState and takes the first line after that chain's empty head node;
 * getNextDrama then sets the flags that update and draw act on frame by frame. Each line with a
 * speaker slides that side's portrait in, swapping it out first if the speaker changed, while a
 * narration line sends both portraits off and darkens the background. A tap reveals the rest of
 * the text or moves to the next line; the end of the chain or a release on the skip area calls
 * exitDrama, which hands control back to zPlay.
 */
package cn.valnevel.app;

import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import cn.valnevel.lib.Utils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class sgDrama implements sgObjectStandard {
	public static final int GAME_FORWARD = 0;
	public static final int GAME_CENTER1 = 1;
	public static final int GAME_CENTER2 = 2;
	public static final int GAME_CENTER3 = 3;
	public static final int GAME_AFTER = 4;

	/**
	 * Phase last passed to setNowDrama; pointerPressed and pointerReleased pass it to exitDrama so
	 * the game returns to the right state.
	 */
	public static int dramaState = 0;

	/**
	 * Portrait image pairs indexed by roleId - 1, so role 1 uses the first row; a roleId of 0 or
	 * less never reaches this table.
	 */
	public static final String[][] IMAGENAME = { { "/touxiang0.bmp", "/touxiang0.png" },
			{ "/touxiang1.bmp", "/touxiang1.png" }, { "/touxiang2.bmp", "/touxiang2.png" },
			{ "/touxiang3.bmp", "/touxiang3.png" }, { "/touxiang10.bmp", "/touxiang10.png" },
			{ "/touxiang7.bmp", "/touxiang7.png" }, { "/touxiang8.bmp", "/touxiang8.png" },
			{ "/touxiang9.bmp", "/touxiang9.png" }, { "/touxiang4.bmp", "/touxiang4.png" },
			{ "/touxiang6.bmp", "/touxiang6.png" }, { "/touxiang5.bmp", "/touxiang5.png" }
	};

	/**
	 * Box resources indexed by a line's face value, passed to AnimCreate together with the ".bmp"
	 * name built from the same value.
	 */
	public static final String[][] BOXNAME = { { "/duihuakuang0.png" }, { "/duihuakuang1.png" },
			{ "/duihuakuang0.png", "/duihuakuang2.png" }, { "/duihuakuang3.png" }
	};
	/**
	 * Indexed by location 0 (left) or 1 (right): the first two values place the box, the last two
	 * are the pivot it grows from.
	 */
	public static final int[][] BoxPos = { { 431, 179, 251, 349 }, { 351, 179, 541, 349 }
	};

	public static final int ROLE_ENTER = 0;
	public static final int ROLE_BACK = 1;
	public static final int ROLE_BACKANDENTER = 2;

	private Drama forwardDrama;
	private Drama center1Drama;
	private Drama center2Drama;
	private Drama center3Drama;
	private Drama afterDrama;
	private boolean isDramaEnd;

	int bgColor;

	/**
	 * Added to or subtracted from bgColor once per drawn frame during a fade, changing only the
	 * alpha byte, by 5 per step.
	 */
	public static final int color = 0x05000000;
	boolean isBgChangeColor = false;
	boolean isDeepen = false;

	int leftRoleId;
	int leftRoleChange;
	/**
	 * Portrait slide state per side: leftPos is the resting x, leftRoleMoveDistance how far it
	 * still has to travel, leftRoleChange one of the ROLE_ constants.
	 */
	zAnimPlayer leftRoleAnimPlayer;
	int leftPos;
	int leftRoleMoveDistance;
	boolean isLeftRoleChange;
	int leftRoleX;

	int rightRoleId;
	int rightRoleChange;
	zAnimPlayer rightRoleAnimPlayer;
	int rightPos;
	int rightRoleMoveDistance;
	boolean isRightRoleChange;
	int rightRoleX;

	int faceId;

	/**
	 * Current line wrapped to 270 pixels; textIndex counts its characters shown so far and
	 * textCount counts frames between reveals.
	 */
	String textString = "";
	int colorCount = 0;

	boolean isDisplayBox;
	boolean isDisplayText;
	boolean isShowBox;
	zAnimPlayer boxAnimPlayer;

	zAnimPlayer handAnimPlayer;
	zAnimPlayer skipAnimPlayer;
	public static final int[][] HandPos = { { 606, 241 }, { 526, 241 }
	};

	public static final int[][] TextPos = { { 290, 95 }, { 210, 95 }, { 255, 150 } };

	private int gameLevel;

	private Drama nowDrama;

	/**
	 * Grows by 0.1 per frame while the box opens and is reset to 0.1 once it reaches 1.
	 */
	float boxScale;

	int boxX;
	int boxY;

	int textIndex;
	int textCount;

	static final int POINTERRECT_SKIP = 0;
	static final int[][] POINTERRECT = {
			{ 720, 0, 80, 80 }
	};

	public sgDrama(int level) {
		gameLevel = level;
		initFight();
	}

	/**
	 * Returns every field to its idle state and gives each of the five chains a fresh empty head
	 * node before ReadDrama fills them; the hand and skip players are created only the first time
	 * and reused after.
	 */
	@Override
	public void initFight() {
		isDramaEnd = false;
		isBgChangeColor = false;
		isDeepen = false;
		bgColor = 0;
		leftRoleId = -1;
		leftRoleChange = 0;
		isLeftRoleChange = false;
		leftRoleX = 0;
		rightRoleId = -1;
		rightRoleChange = 0;
		isRightRoleChange = false;
		rightRoleX = 800;

		faceId = -1;
		forwardDrama = new Drama(0, 0, 0, "");
		center1Drama = new Drama(0, 0, 0, "");
		center2Drama = new Drama(0, 0, 0, "");
		center3Drama = new Drama(0, 0, 0, "");
		afterDrama = new Drama(0, 0, 0, "");

		if (handAnimPlayer == null)
			handAnimPlayer = zServiceAnim.AnimCreate("/clickhand.bmp", "/clickhand.png");
		handAnimPlayer.SetAnim(0, -1);
		handAnimPlayer.SetPos(576, 241);

		if (skipAnimPlayer == null)
			skipAnimPlayer = zServiceAnim.AnimCreate("/skip.bmp", "/skip.png");
		skipAnimPlayer.SetAnim(0, -1);
		skipAnimPlayer.SetPos(760, 40);

		ReadDrama(gameLevel);
	}

	@Override
	public void unload() {
		if (leftRoleAnimPlayer != null) {
			zServiceAnim.AnimDestroy(leftRoleAnimPlayer, true, true);
			leftRoleAnimPlayer = null;
		}
		if (rightRoleAnimPlayer != null) {
			zServiceAnim.AnimDestroy(rightRoleAnimPlayer, true, true);
			rightRoleAnimPlayer = null;
		}
		if (boxAnimPlayer != null) {
			zServiceAnim.AnimDestroy(boxAnimPlayer, true, true);
			boxAnimPlayer = null;
		}
		if (handAnimPlayer != null) {
			zServiceAnim.AnimDestroy(handAnimPlayer, true, true);
			handAnimPlayer = null;
		}
		if (skipAnimPlayer != null) {
			zServiceAnim.AnimDestroy(skipAnimPlayer, true, true);
			skipAnimPlayer = null;
		}
	}

	@Override
	public void update() {
		// A side's change flag is cleared only when its slide finishes, so update keeps moving the
		// portrait across frames until then.
		if (isLeftRoleChange) {
			// 改变图片
			switch (leftRoleChange) {
			// 进入
			case ROLE_ENTER:
				if (leftRoleAnimPlayer == null) {
					// 还未加载
					leftRoleAnimPlayer = zServiceAnim.AnimCreate(IMAGENAME[leftRoleId - 1][0], IMAGENAME[leftRoleId - 1][1]);
					int[] rr = leftRoleAnimPlayer.GetFrameRect(0, 0);
					// 左图片显示动画
					leftRoleAnimPlayer.SetAnim(0, -1);

					// 记录最终位置、移动距离
					leftPos = rr[2];
					// The portrait starts leftRoleMoveDistance left of leftPos and closes 30
					// pixels per frame; with rr[0] = -200 and rr[2] = 100 it travels 300 pixels,
					// arriving at x = 100 after ten frames.
					leftRoleMoveDistance = rr[2] - rr[0];
				}
				if (leftRoleMoveDistance > 0) {
					leftRoleMoveDistance -= 30;
					if (leftRoleMoveDistance <= 0) {
						leftRoleMoveDistance = 0;
						isLeftRoleChange = false; // isRoleChange,是更换前左右图片更换标志，这里才能置否
						isDisplayBox = true; // 文本框可以出现了
						isShowBox = true; // 文本框可以放大出现了
					}
				}
				leftRoleX = leftPos - leftRoleMoveDistance;
				break;
			// 返回
			case ROLE_BACK:
				leftRoleX -= 30;
				if (leftRoleX < -300) {
					leftRoleX = -300;
					leftRoleId = -1;
					zServiceAnim.AnimDestroy(leftRoleAnimPlayer);
					leftRoleAnimPlayer = null;
					isLeftRoleChange = false;
				}
				break;
			// 返回并进入
			case ROLE_BACKANDENTER:
				// Same slide out as ROLE_BACK, but leftRoleId already holds the new speaker, so
				// switching to ROLE_ENTER with a null player loads the new portrait next frame.
				leftRoleX -= 30;
				if (leftRoleX < -300) {
					leftRoleX = -300;
					zServiceAnim.AnimDestroy(leftRoleAnimPlayer);
					leftRoleAnimPlayer = null;
					leftRoleChange = ROLE_ENTER;
				}
				break;
			default:
				break;
			}
		}

		if (isRightRoleChange) {
			// 改变图片
			switch (rightRoleChange) {
			// 进入
			case ROLE_ENTER:
				if (rightRoleAnimPlayer == null) {
					// 还未加载
					rightRoleAnimPlayer = zServiceAnim.AnimCreate(IMAGENAME[rightRoleId - 1][0],
							IMAGENAME[rightRoleId - 1][1]);
					int[] rr = rightRoleAnimPlayer.GetFrameRect(0, 0);
					// 右图片显示动画
					rightRoleAnimPlayer.SetAnim(1, -1);

					// 记录最终位置、移动距离
					rightPos = rr[0] + 800;
					rightRoleMoveDistance = rr[2] - rr[0];
				}
				if (rightRoleMoveDistance > 0) {
					rightRoleMoveDistance -= 30;
					if (rightRoleMoveDistance <= 0) {
						rightRoleMoveDistance = 0;
						isRightRoleChange = false; // isRoleChange,是更换前左右图片更换标志，这里才能置否
						isDisplayBox = true; // 文本框可以出现了
						isShowBox = true; // 文本框可以放大出现了
					}
				}
				rightRoleX = rightPos + rightRoleMoveDistance;
				break;
			// 返回
			case ROLE_BACK:
				rightRoleX += 30;
				// Portraits count as gone once they pass 1100 on the right or -300 on the left,
				// and only then is the player destroyed.
				if (rightRoleX > 1100) {
					rightRoleX = 1100;
					rightRoleId = -1;
					zServiceAnim.AnimDestroy(rightRoleAnimPlayer);
					rightRoleAnimPlayer = null;
					isRightRoleChange = false;
				}
				break;
			// 返回并进入
			case ROLE_BACKANDENTER:
				rightRoleX += 30;
				if (rightRoleX > 1100) {
					rightRoleX = 1100;
					zServiceAnim.AnimDestroy(rightRoleAnimPlayer);
					rightRoleAnimPlayer = null;
					rightRoleChange = ROLE_ENTER;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		// Nothing is drawn until setNowDrama or a tap has picked a line.
		if (nowDrama != null) {
			if (isBgChangeColor) {
				colorCount--;

				if (colorCount <= 0) {
					colorCount = 0;
					isBgChangeColor = false;
				}
				// A fade started with colorCount 50 from a clear background adds 50 steps of 0x05,
				// ending at alpha 0xFA.
				if (isDeepen)
					bgColor += color;
				else
					bgColor -= color;
			}
			g.setARGBColor(bgColor);
			g.fillRect(0, 0, 800, 480);
			g.setARGBColor(0xff000000);

			GameCanvas.MainFont.SetBitmapFontColor(0);
			if (leftRoleAnimPlayer != null) {
				leftRoleAnimPlayer.SetPos(leftRoleX, 480);
				leftRoleAnimPlayer.Update();
				leftRoleAnimPlayer.Render(g);
			}
			if (rightRoleAnimPlayer != null) {
				rightRoleAnimPlayer.SetPos(rightRoleX, 480);
				rightRoleAnimPlayer.Update();
				rightRoleAnimPlayer.Render(g);
			}
			skipAnimPlayer.SetPos(760, 40);
			skipAnimPlayer.Update();
			skipAnimPlayer.Render(g);

			// isDisplayBox waits for any portrait entry to finish; isShowBox then makes the box
			// grow from the pivot for several frames before the text starts.
			if (isDisplayBox) {
				if (isShowBox) {
					boxScale += 0.1f;

					g.mCanvas.save();
					// 旁白框一直在(400,240);
					if (faceId == 0) {
						g.mCanvas.scale(boxScale, boxScale, 400, 240);
						boxAnimPlayer.SetPos(400, 240);
					} else {
						g.mCanvas.scale(boxScale, boxScale, BoxPos[nowDrama.location][2], BoxPos[nowDrama.location][3]);
						boxAnimPlayer.SetPos(BoxPos[nowDrama.location][0], BoxPos[nowDrama.location][1]);
					}
				}
				boxAnimPlayer.Update();
				boxAnimPlayer.Render(g);

				if (isShowBox) {
					// Restore runs in the same frame as the save above, because isShowBox changes
					// only after it.
					g.mCanvas.restore();
					if (boxScale >= 1) {
						isShowBox = false;
						boxScale = 0.1f;
						isDisplayText = true;
					}
				}
			}

			if (isDisplayText) {

				// The speaker's name comes from role.catalog and is drawn 5 pixels above the text
				// position; narration lines, with roleId 0 or less, show no name.
				if (nowDrama.roleId > 0) {
					if (nowDrama.location == 0)
						GameCanvas.MainFont.DrawString(g, role.catalog[nowDrama.roleId], TextPos[nowDrama.location][0],
								TextPos[nowDrama.location][1] - 5, 0);
					else if (nowDrama.location == 1)
						GameCanvas.MainFont.DrawString(g, role.catalog[nowDrama.roleId], TextPos[nowDrama.location][0],
								TextPos[nowDrama.location][1] - 5, 0);
				}

				textString = GameCanvas.MainFont.TextFitToFixedWidth(nowDrama.content, 270);

				// One more character is revealed every second frame; once all are shown the hand
				// marker appears beside the box.
				textCount++;
				if (textCount == 2) {
					textCount = 0;
					textIndex += 1;
				}
				if (textIndex >= textString.length()) {
					textIndex = textString.length();
					handAnimPlayer.SetPos(HandPos[nowDrama.location][0], HandPos[nowDrama.location][1]);
					handAnimPlayer.Update();
					handAnimPlayer.Render(g);

				}

				if (faceId == 0) {
					GameCanvas.MainFont.DrawString(g, textString.substring(0, textIndex), TextPos[2][0], TextPos[2][1], 0);
				} else {
					GameCanvas.MainFont.DrawString(g, textString.substring(0, textIndex), TextPos[nowDrama.location][0],
							TextPos[nowDrama.location][1] + 22, 0);
				}
			}
		}
	}

	/**
	 * Chains start with an empty head, so the first real line is its nextDrama; an empty chain
	 * ends the scene at once and clears the fade.
	 */
	public void setNowDrama(int state) {
		dramaState = state;
		switch (state) {
		case GAME_FORWARD:
			nowDrama = getNextDrama(forwardDrama);
			break;
		case GAME_CENTER1:
			nowDrama = getNextDrama(center1Drama);
			break;
		case GAME_CENTER2:
			nowDrama = getNextDrama(center2Drama);
			break;
		case GAME_CENTER3:
			nowDrama = getNextDrama(center3Drama);
			break;
		case GAME_AFTER:
			nowDrama = getNextDrama(afterDrama);
			break;
		default:
			break;
		}

		if (nowDrama == null) {
			isBgChangeColor = false;
			isDeepen = false;
			bgColor = 0;
			exitDrama(state);
			return;
		}

	}

	/**
	 * Returns the line after drama, or null at the chain's end, and sets up portraits, box and
	 * fade for it as a side effect.
	 */
	public Drama getNextDrama(Drama drama) {
		Drama tempDrama = null;
		if (drama != null)
			tempDrama = drama.nextDrama;

		if (tempDrama != null) {
			if (tempDrama.roleId > 0) {
				// A speaker line after narration reverses the darkening; colorCount = 50 -
				// colorCount makes the reverse take as many frames as the fade had run.
				if (isDeepen) {
					colorCount = 50 - colorCount;
					isBgChangeColor = true;
					isDeepen = false;
				}

				// 左
				if (tempDrama.location == 0) {
					// A new speaker on an empty side just enters; a different one first slides the
					// old portrait out. Either way the box stays hidden until the slide ends.
					if (leftRoleId != tempDrama.roleId) {
						if (leftRoleId == -1) {
							isLeftRoleChange = true;
							leftRoleChange = ROLE_ENTER;
						} else {
							isLeftRoleChange = true;
							leftRoleChange = ROLE_BACKANDENTER;
						}
						isDisplayBox = false; // 等左右边人出完了，文本框才再次显示
						isShowBox = false; // 等左右边人出完了，文本框才放大出现
					} else {
						isDisplayBox = true; // 都不用等左右边人走动，直接更新文本框
						isShowBox = true;
					}
					leftRoleId = tempDrama.roleId;
				}
				// 右
				else if (tempDrama.location == 1) {
					if (rightRoleId != tempDrama.roleId) {
						if (rightRoleId == -1) {
							isRightRoleChange = true;
							rightRoleChange = ROLE_ENTER;
						} else {
							isRightRoleChange = true;
							rightRoleChange = ROLE_BACKANDENTER;
						}
						isDisplayBox = false;
						isShowBox = false;
					} else {
						isDisplayBox = true;
						isShowBox = true;
					}
					rightRoleId = tempDrama.roleId;
				}
				// Text stays hidden until the box has finished growing in draw.
				isDisplayText = false;

				// 更换动画
				if (faceId != tempDrama.face) {
					if (boxAnimPlayer != null) {
						zServiceAnim.AnimDestroy(boxAnimPlayer);
						boxAnimPlayer = null;
					}
					if (boxAnimPlayer == null)
						boxAnimPlayer = zServiceAnim
								.AnimCreate("/duihuakuang" + tempDrama.face + ".bmp", BOXNAME[tempDrama.face]);

				}
				faceId = tempDrama.face;
				boxAnimPlayer.SetAnim(tempDrama.location, -1);
			}
			// 旁白
			else {
				isDisplayBox = true;
				isShowBox = true;
				if (leftRoleId != -1) {
					isLeftRoleChange = true;
					leftRoleChange = ROLE_BACK;
				}
				if (rightRoleId != -1) {
					isRightRoleChange = true;
					rightRoleChange = ROLE_BACK;
				}

				// While the background is already dark the box player is not rebuilt, so
				// consecutive narration lines keep the current box.
				if (!isDeepen) {
					colorCount = 50 - colorCount;
					isBgChangeColor = true;
					isDeepen = true;

					// 更换动画
					if (faceId != tempDrama.face) {
						if (boxAnimPlayer != null) {
							zServiceAnim.AnimDestroy(boxAnimPlayer);
							boxAnimPlayer = null;
						}
						if (boxAnimPlayer == null)
							boxAnimPlayer = zServiceAnim.AnimCreate("/duihuakuang" + tempDrama.face + ".bmp",
									BOXNAME[tempDrama.face]);
					}

				}
				faceId = tempDrama.face;
				boxAnimPlayer.SetAnim(0, -1);
			}
		}
		return tempDrama;

	}

	public void pointerPressed(int x, int y) {
		// While text is still being revealed, a tap shows all of it, and only once the text has
		// started: before that a tap does nothing. A tap on a fully shown line moves to the next
		// one, and the end of the chain leaves the drama.
		if (!isDisplayText || textIndex < textString.length()) {
			if (isDisplayText)
				textIndex = textString.length();
		} else {
			// Counters restart so the next line types from its first character.
			nowDrama = getNextDrama(nowDrama);
			textIndex = 0;
			textCount = 0;

			if (nowDrama == null) {
				isBgChangeColor = false;
				isDeepen = false;
				bgColor = 0;
				exitDrama(dramaState);
				return;
			}
		}
	}

	/**
	 * 
	 * @param state 表示从哪个场景进剧情
	 */
	public void exitDrama(int state) {
		leftRoleId = -1;
		leftRoleChange = 0;
		isLeftRoleChange = false;
		leftRoleX = 0;
		rightRoleId = -1;
		rightRoleChange = 0;
		isRightRoleChange = false;
		rightRoleX = 800;

		if (leftRoleAnimPlayer != null) {
			zServiceAnim.AnimDestroy(leftRoleAnimPlayer);
			leftRoleAnimPlayer = null;
		}
		if (rightRoleAnimPlayer != null) {
			zServiceAnim.AnimDestroy(rightRoleAnimPlayer);
			rightRoleAnimPlayer = null;
		}

		faceId = -1;

		// 根据剧情返回场景
		switch (state) {

		case GAME_FORWARD:

			zPlay.setGameState(zPlay.STATE_PLAY);
			break;
		case GAME_CENTER1:
			zPlay.setGameState(zPlay.STATE_PLAY);
			break;
		case GAME_CENTER2:
			zPlay.setGameState(zPlay.STATE_PLAY);
			break;
		case GAME_CENTER3:
			zPlay.setGameState(zPlay.STATE_PLAY);
			break;
		case GAME_AFTER:
			// After the final phase the level state is entered directly when zPlay.isEnterNext is
			// set, otherwise through the loading state.
			if (zPlay.isEnterNext)
				zPlay.setGameState(zPlay.STATE_LEVEL);
			else
				zPlay.setLoadingState(zPlay.STATE_LEVEL);

			break;

		default:
			break;
		}
	}

	/**
	 * Skipping acts on release, not press, and ends the scene for whatever phase dramaState
	 * records.
	 */
	public void pointerReleased(int x, int y) {
		// 点指跳过区域
		if (cTouch.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_SKIP])) {
			exitDrama(dramaState);
		}
	}

	public void pointerDragged(int x, int y) {
	}

	public void ReadDrama(int level) {
		InputStream inputStream = null;
		try {
			inputStream = Utils.getResourceAsStream("/level" + level + ".sg");
			byte[] buffer = new byte[5 * 1024];
			int length = inputStream.read(buffer, 0, buffer.length);
			String fileString = new String(buffer, 0, length, "UTF-8");
			Drama nowDrama = null;
			int roleId = 0;
			int location = 0;
			int face = 0;
			String content = "";

			int start = 0;
			int end = fileString.indexOf("\r\n");
			String s = fileString.substring(start, end);
			while (true) {
				// A line is read only if a CRLF follows it, so the last line of the file must end
				// with one.
				if (end == -1)
					return;

				// 切换剧情类型
				if (s.equals("@1")) {
					nowDrama = forwardDrama;
					fileString = fileString.substring(fileString.indexOf("\r\n") + 2);
					end = fileString.indexOf("\r\n");
					s = fileString.substring(start, end);
				} else if (s.equals("@2")) {
					nowDrama = center1Drama;
					fileString = fileString.substring(fileString.indexOf("\r\n") + 2);
					end = fileString.indexOf("\r\n");
					s = fileString.substring(start, end);
				} else if (s.equals("@3")) {
					nowDrama = center2Drama;
					fileString = fileString.substring(fileString.indexOf("\r\n") + 2);
					end = fileString.indexOf("\r\n");
					s = fileString.substring(start, end);
				} else if (s.equals("@4")) {
					nowDrama = center3Drama;
					fileString = fileString.substring(fileString.indexOf("\r\n") + 2);
					end = fileString.indexOf("\r\n");
					s = fileString.substring(start, end);
				} else if (s.equals("@5")) {
					nowDrama = afterDrama;
					fileString = fileString.substring(fileString.indexOf("\r\n") + 2);
					end = fileString.indexOf("\r\n");
					if (end == -1)
						return;
					s = fileString.substring(start, end);
				}

				// A header right after another header is handled as a header again instead of
				// being parsed as a dialogue line.
				if (s.equals("@2") || s.equals("@3") || s.equals("@4")
						|| s.equals("@5")) {
					continue;
				}

				// 每行依次为：角色、位置、对话框、内容，以空格分隔
				for (int i = 0; i < 4; i++) {
					end = s.indexOf(" ");
					String ss = s.substring(start, end);
					s = s.substring(end + 1);
					switch (i) {
					case 0:
						roleId = Integer.parseInt(ss);
						break;
					case 1:
						location = Integer.parseInt(ss);
						break;
					case 2:
						face = Integer.parseInt(ss);
						break;
					case 3:
						content = ss;
						
						break;
					default:
						break;
					}
				}

				// Appending keeps chain order equal to file order, with nowDrama as the chain's
				// tail.
				Drama tempDrama = new Drama(roleId, location, face, content);
				nowDrama.nextDrama = tempDrama;
				nowDrama = tempDrama;
				fileString = fileString.substring(fileString.indexOf("\r\n") + 2);
				
				end = fileString.indexOf("\r\n");
				if (end != -1)
					s = fileString.substring(start, end);

			}
		} catch (Exception ex) {
			// 文件读取或格式出错时结束读取
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * One line of dialogue, linked to the next line of the same phase; roleId 0 or less marks
	 * narration.
	 */
	class Drama {
		Drama nextDrama;
		int roleId;
		int location;
		int face;
		String content;

		public Drama(int role, int loc, int f, String con) {
			roleId = role;
			location = loc;
			face = f;
			content = con;
		}
	}
}
