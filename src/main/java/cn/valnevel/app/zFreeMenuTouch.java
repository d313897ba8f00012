/*
 * Base class for a menu drawn by subclass callbacks and driven by touch regions or keys. The
 * subclass supplies a flat table of item rows, whose columns are named by the IDX_ constants and
 * whose nesting is expressed only by the IDX_INDENT column. SetMenu copies the rows under a root
 * into m_items, and navigation then moves indices within that list. MenuChange registers touch
 * buttons with cTouch whose codes carry the FINALKEYVAL bit; keyPressed turns such a code back
 * into a sibling position in FindSelectIdx and pushes the current level. Draw walks the siblings
 * at the focus indent and descends when OnDrawItem reports an activation. Init must run first.
 */
package cn.valnevel.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.Utils;
import cn.valnevel.lib.cTouch;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

//自由画出的触摸菜单
public abstract class zFreeMenuTouch {

	public static final int IDX_RES_X = 0; // 菜单真实坐标
	// 定义菜单数据
	public static final int IDX_RES_Y = 1;
	public static final int IDX_RES_W = 2; // 真实区域
	public static final int IDX_RES_H = 3;

	// 定义菜单项
	public static final int IDX_BG = 0; // 背景图素
	public static final int IDX_SPRITE = 1; // 精灵动画
	public static final int IDX_ID = 2; // 菜单ID
	public static final int IDX_INDENT = 3; // 缩进
	public static final int IDX_DISPLAY = 4; // 显示菜单，如果< 0,则表示不显示
	public static final int IDX_LRSKDIS = 5; // 左右软键的状态，是隐藏还是显示
	public static final int IDX_CMD = 6; // 命令，这里用于指定菜单项的按键方式
	public static final int IDX_CMD2 = 7; // 命令，在发生方向键动作时的命令

	public static final int STATE_NORMAL = 0;
	public static final int STATE_HID = 1;

	// 左右软键的状态
	public static final int LRSKTRUE = 0;
	public static final int LRSKFALSE = 1;

	// 菜单返回堆栈深度
	public static final int ZMENU_MAX_STACK = 5;
	
	/**
	 * Flag OR'd into each item button's code: item position 1 becomes 0x81, and FindSelectIdx XORs
	 * the flag off again.
	 */
	public static final int FINALKEYVAL = 0x80;

	/**
	 * Size of each item's touch rectangle in MenuChange.
	 */
	public static int LINE_HEIGHT = 20;
	public static int LINE_WIDTH = 20;
	// 菜单模式定义,决定是横排还是竖排
	public static boolean setMenuModeV = true;
	//菜单改变指令
	public static boolean menuchanged = false;
	public static int menunum = 0;
	
	// 菜单项个数
	public int m_itemsCount = 0;

	protected boolean Inited;

	/**
	 * Number of siblings at the focus indent, recomputed by MenuChange. Draw and MenuChange divide
	 * the draw region by it, and it is at least 1.
	 */
	protected int ThisItemsCount;

	private int IdxItemsCount = 0;

	// 菜单项列表
	private Vector m_items;
	private int m_firstVisibleIdx; // 首个可视的菜单项

	public int m_focusIdx;

	// //堆栈值
	protected int m_stackTop = 0;
	private int m_bgidstack[];
	private int m_rootIDstack[];
	private int m_titlestack[];
	/**
	 * For example, focus 3 and first visible 1 pack to 0x30001; the first visible index must stay
	 * below 65536, since Popstate masks it with 0xFFFF.
	 */
	private int m_menustack[];// 高16位为当前选择的菜单项，低16位为第一个显示的菜单项

	protected int m_rootID, m_rootIdx; // 根菜单ID
	public int m_selectIdx;
	// 显示
	public int[] LRSKRect;// 软键位置
	public static int[] FrameRect;//响应触屏时边框位置
	private int m_BG_ID = -1;
	public boolean m_visible = false;
	
	public boolean setMenuModeFree = true;
	
	// ======================================
	// === 必须重载的函数
	// ======================================

	// 回调 - 菜单发生改变
	public abstract void OnMenuChange();

	// 回调 - 绘制背景
	public abstract void OnDrawBackground(Graphics g, int bg_id);

	// 回调 - 绘制菜单项
	public abstract boolean OnDrawItem(Graphics g, int[] item_data, int x, int y, int menuidx);

	// 回调 - 选择了一个菜单项，仅表示选择，菜单本身并不会跳转
	public abstract boolean OnItemSelected(int[] item_data);

	// 回调 - 选择菜单项的时候播放声音等
	public abstract void OnItemSelectedPlay(int[] item_data,boolean bykey);

	// 根据"根菜单ID"取得重画的区域
	public abstract int[] OnGetDrawRegion(int id);

	// 回调 - 重载时用于绘制左右软键等
	public abstract void OnDrawLRSK(boolean hide, Graphics g);

	// 回调 - 结束程序
	public abstract void OnDestroyApp();

	// 初始,必须要初始菜单
	public abstract void OnInit();

	// 重载以取得菜单内容
	public abstract int[][] OnGetDefines();

	// ======================================
	// === 菜单管理相关的函数
	// ======================================
	// 类初始化
	public final void Init() {
		// Guarded so that repeated calls keep the existing stacks and items; OnInit runs once,
		// with the arrays already created.
		if (!Inited) {
			// 创建数组
			m_menustack = new int[ZMENU_MAX_STACK];
			m_titlestack = new int[ZMENU_MAX_STACK];
			m_bgidstack = new int[ZMENU_MAX_STACK];
			m_rootIDstack = new int[ZMENU_MAX_STACK];

			m_items = new Vector();

			OnInit();

			Inited = true;
		}
	}

	// 取得当前菜单项目对应的"索引"如果失败，则返回 -1
	private int IndexOf(int id) {
		// Linear search of the definition rows by their IDX_ID column; the first match wins.
		int[][] Defines = OnGetDefines();
		int len = Defines.length;
		for (int i = 0; i < len; i++) {
			if (Defines[i][IDX_ID] == id) {
				return i;
			}
		}
		return -1;
	}

	// 插入菜单项
	public final void InsertItem(int idx, int[] itemdef) {
		// m_itemsCount is kept equal to m_items.size(); AppendItem inserts at m_itemsCount, so
		// both must change together.
		m_items.insertElementAt(itemdef, idx);
		m_itemsCount++;
	}

	// 添加菜单项
	public final void AppendItem(int[] itemdef) {
		InsertItem(m_itemsCount, itemdef);
	}

	// 计算本级的菜单项目
	public final int GetIdxItemsCount() {
		// Counts the focus item plus every later item at the same indent, skipping deeper ones and
		// stopping at the first shallower one: indents 0,1,1,0 with focus 0 give 2.
		int res = 1;
		int len = m_items.size();
		int rootindent = ((int[]) m_items.elementAt(m_focusIdx))[IDX_INDENT];
		for (int i = m_focusIdx + 1; i < len; i++) {
			int[] newItem = (int[]) m_items.elementAt(i);
			int indent = newItem[IDX_INDENT];
			if (indent < rootindent)
				break;
			else if (indent > rootindent)
				continue;
			else
				res++;
		}
		return res;
	}

	// 设置当前的菜单
	public final void SetMenu(int id) {
		// 重新初始化
		m_rootIdx = IndexOf(id);
		// Copies every row after the root until one with a smaller indent, including rows at the
		// root's own indent; the root row itself is not copied. Rows are appended to whatever
		// m_items already holds, and an unknown id only logs an error.
		if (m_rootIdx >= 0) {
			m_rootID = id;
			int[][] Defines = OnGetDefines();
			// 取得item个数值
			int len = Defines.length;
			int rootindent = Defines[m_rootIdx][IDX_INDENT];
			for (int i = m_rootIdx + 1; i < len; i++) {
				int[] newItem = Defines[i];
				int indent = newItem[IDX_INDENT];
				if (indent < rootindent)
					break;
				else
					AppendItem(newItem);
			}
			m_focusIdx = 0;

			SetTitle(m_rootIdx);
		} else {
			Utils.Err("错误的菜单ID " + id);
		}
	}

	// 绘制当前菜单项目
	public void Draw(Graphics g) 
	{
		// The clip covers a fixed 800x480 screen, the same size used for every touch button.
		int screenW = 800;
		int screenH = 480;

		GLLib.SetClip(0,0,screenW,screenH);

		int[] m_drawRect = OnGetDrawRegion(m_rootID);

		// 绘制菜单
		OnDrawBackground(g, m_BG_ID);
		
		int LineWidth = 0,LineHeight = 0;
		int X,Y,LoopCount=0;
		// Items are spaced evenly and centred on the region's origin. In vertical mode, Y 240,
		// height 300 and 3 items give a line height of 100 and rows at 140, 240 and 340, and the
		// loop stops once Y reaches 390.
		if(setMenuModeV){
			X = m_drawRect[IDX_RES_X];
			LineHeight = (m_drawRect[IDX_RES_H] / ThisItemsCount);
			Y = m_drawRect[IDX_RES_Y] - ((m_drawRect[IDX_RES_H] - LineHeight) >> 1);
		}else{
			Y = m_drawRect[IDX_RES_Y];
			LineWidth = (m_drawRect[IDX_RES_W] / ThisItemsCount);
	        X = m_drawRect[IDX_RES_X] - ((m_drawRect[IDX_RES_W] - LineWidth) >> 1);
	    }
	    
		// The walk moves m_focusIdx itself, so the starting index is saved here and restored after
		// the loop.
		m_firstVisibleIdx = m_focusIdx;
		
        Vector m_items = this.m_items;
        
        int[] currentItem;
        // 取得当前缩进
        int curIndent = ((int[])m_items.elementAt(m_focusIdx))[IDX_INDENT];
        int m_itemsCount = this.m_itemsCount;
        while (Y < m_drawRect[IDX_RES_Y] + (m_drawRect[IDX_RES_H] >> 1) && LoopCount++ < m_itemsCount) {
        	
            currentItem = (int[]) m_items.elementAt(m_focusIdx);
            int indent = currentItem[IDX_INDENT];
            if (indent < curIndent)
            	break;
            else if (indent > curIndent)
                continue;
            // In free mode every item gets 0,0 and OnDrawItem places it.
            if(setMenuModeFree){
            	X = 0;
            	Y = 0;
            }
            // A true return means the item was activated. NextItem(1) looks for a child of
            // m_selectIdx. With no child the item is a leaf and OnItemSelected runs, where a true
            // result stops drawing at once. With a child, focus moves to it, and SetTitle makes
            // the drawn item the new root and rebuilds the buttons.
            if (OnDrawItem(g, currentItem, X, Y, LoopCount)) {
            	if (!NextItem(1)) {
            		//点击了OK
                    int m_temp_focusIdx = this.m_focusIdx;
                    // 执行的地方
                    if (OnItemSelected(currentItem))
                    	return;
                    // 保持m_temp_focusIdx的值
                    this.m_focusIdx = m_temp_focusIdx;
                } else {
                	//点击了NEXT
                    Utils.Dbg("进入子菜单.");
                    OnItemSelectedPlay(currentItem,false);
                    // 调整根结点和深度，同时设置标题
                    SetTitle(IndexOf(currentItem[IDX_ID]));
                }
            }
            if(setMenuModeV)
            	Y += LineHeight;
            else
            	X += LineWidth;
            // 继续或者退出，以确定是否可以的执行
            if (!NextItem(0))
            	break;
	
		}
        // NextItem(1) also sets m_firstVisibleIdx to the child, so after a descent this leaves
        // focus on the child level instead of where the walk began.
        m_focusIdx = this.m_firstVisibleIdx;

	}

	// 设置标题
	private void SetTitle(int rootIdx) {
		int[][] Defines = OnGetDefines();
		int[] def = Defines[rootIdx];
		// 记录根菜单值
		m_rootID = def[IDX_ID];
		// 设置标题
		m_BG_ID = def[IDX_BG];
		MenuChange();
	}

	// 设置下一个值
	private boolean NextItem(int IndentStep) {
		
	    // Step 0 looks for the next sibling of the focus item, and step 1 for the first child of
	    // m_selectIdx. Deeper rows are skipped, and the first row at or above the target indent
	    // ends the search, which succeeds only on an equal indent. With indents 0,1,1,0, step 1
	    // from 0 finds 1, and step 0 from 2 fails on 3.
	    int newIdx = IndentStep == 0 ? m_focusIdx : m_selectIdx;
        
        boolean FoundNew = false;
       
        int LoopCount = 0;
		// 取得目标缩进
        Vector m_items = this.m_items;
		int[] curItem = (int[])m_items.elementAt(newIdx);
        int curIndent = curItem[IDX_INDENT] + IndentStep;
        int m_itemsCount = this.m_itemsCount;
        while (LoopCount++ < m_itemsCount && ++newIdx >= 0 && newIdx < m_itemsCount) {
             
        	int[] newItem = (int[])m_items.elementAt(newIdx);
            int indent = newItem[IDX_INDENT];
            if (indent > curIndent)
            	continue;
            else if (indent >= curIndent)
                FoundNew = true;
            break;
        }

        if (FoundNew) {
        	m_focusIdx = newIdx;
            // Only a descent also moves the first visible item.
            if (IndentStep != 0) {
            	m_firstVisibleIdx = m_focusIdx;
            }
        }
        return FoundNew;
	}

	public final void FindSelectIdx(int keyCode) {
		// Removing the flag gives a 1-based sibling position, counted from the focus item over
		// rows at its indent.
		int thevalue = keyCode ^ FINALKEYVAL;
		
		
		int len = m_items.size();
		int[] curItem = (int[])m_items.elementAt(m_focusIdx);
		int curIndent = curItem[IDX_INDENT];
		for (int i = m_focusIdx; i < len; i++) {
			int[] newItem = (int[])m_items.elementAt(i);
            int indent = newItem[IDX_INDENT];
            if (indent < curIndent)
            	break;
            
            if(indent>curIndent)
            	continue;
			// Matches at most once, since the counter goes negative afterwards.
			if (--thevalue == 0) {
				// Items at absolute indices 2 and 5 of m_items are never selected; reaching one
				// ends the method.
				if (!(i == 2 || i ==5))
					m_selectIdx = i;
				else
					return;

				// 播放声音

				Pushstate();// 进入下一级
				
				// The level was just pushed with the focus from before the selection, so a later
				// BackToParent returns to this sibling list.
				OnItemSelectedPlay((int[])m_items.elementAt(i),true);
			}
		}
	}
	
	public boolean keyPressed(int key) {
		switch (key) {
		// -7 is also the code of the left soft key button that MenuChange registers, so touching
		// it goes back; -6 is ignored, and the method always returns false.
		case -7:
		case KeyEvent.KEYCODE_BACK:
			BackToParent();
			break;
		case -6:
			break;
		default:
			FindSelectIdx(key);
			break;
		}

		return false;
	}

	// 进入菜单的下一个级别
	private void Pushstate() {
		// Only ZMENU_MAX_STACK-1 levels are saved; a push beyond that is dropped, so going back
		// returns to the last saved level.
		if (m_stackTop >= (ZMENU_MAX_STACK - 1))
			return;
		m_menustack[m_stackTop] = (m_focusIdx << 16) + m_firstVisibleIdx;
		m_bgidstack[m_stackTop] = m_BG_ID;
		m_rootIDstack[m_stackTop] = m_rootID;
		m_stackTop++;
	}

	// 菜单的返回
	private void Popstate() {
		if (m_stackTop <= 0)
			return;

		// m_items is not touched, so the restored indices point into the same list.
		m_stackTop--;

		m_rootID = m_rootIDstack[m_stackTop];

		m_focusIdx = m_menustack[m_stackTop] >> 16;
		m_firstVisibleIdx = m_menustack[m_stackTop] & 0xFFFF;

		m_BG_ID = m_bgidstack[m_stackTop];
		
		MenuChange();
	}

	// 菜单发生变化
	public final void MenuChange() 
	{
		menuchanged = false;
		menunum = 0;
		// Rebuilds every touch button from scratch. A full-screen 800x480 button with code 48
		// comes first, then one button per sibling unless in free mode, then the left soft key.
		// LRSKRect holds that key's centre followed by its size, and must be set before any
		// MenuChange.
		ThisItemsCount = GetIdxItemsCount();
		int LineWidth,LineHeight;
		int[] drawRect = OnGetDrawRegion(m_rootID);
		cTouch.ClearBtns();
		int[] frame = new int[4];//边框区域
		frame[2] = 800;
		frame[3] = 480;
		cTouch.AddBtn(800, 480, frame, 0, null, null, 48);
		
		if(!setMenuModeFree){
			
			if(setMenuModeV){
				for (int i1 = 0; i1 < ThisItemsCount; i1++) {
					LineHeight = drawRect[IDX_RES_H] / ThisItemsCount;
					
					
					int X = drawRect[IDX_RES_X] - (LINE_WIDTH >> 1);
					// Each rectangle is LINE_WIDTH by LINE_HEIGHT and centred where Draw places
					// the item: with Y 240, height 300 and 3 items, the second is centred at 240.
					int Y = drawRect[IDX_RES_Y] - ((drawRect[IDX_RES_H] - LineHeight) >> 1) - (LINE_HEIGHT >> 1) + LineHeight * i1;
		
					int[] rect = { X, Y, LINE_WIDTH, LINE_HEIGHT };
					cTouch.AddBtn(800, 480, rect, 0, null, null, i1+1 | FINALKEYVAL);
				}
			}else{
				for (int i1 = 0; i1 < ThisItemsCount; i1++) {
					LineWidth = drawRect[IDX_RES_W] / ThisItemsCount;
					int Y = drawRect[IDX_RES_Y] - (LINE_HEIGHT >> 1);
					int X = drawRect[IDX_RES_X] - ((drawRect[IDX_RES_W] - LineWidth) >> 1) - (LINE_WIDTH >> 1) + LineWidth * i1;
					
		
					int[] rect = { X, Y, LINE_WIDTH, LINE_HEIGHT };
					cTouch.AddBtn(800, 480, rect, 0, null, null, i1+1 | FINALKEYVAL);
				}
			}
		}
		//请求左软键
		cTouch.AddBtn(800, 480, new int[] { LRSKRect[0] - (LRSKRect[2] >> 1), LRSKRect[1] - (LRSKRect[3] >> 1), LRSKRect[2], LRSKRect[3] }, 0, null, null, -7);
		
		// The subclass is notified after the buttons are in place.
		OnMenuChange();
	}

	public final void ChangeVisible(boolean sta) {
		 m_visible = sta;
		 // Hiding only clears the flag; the registered buttons remain until the next MenuChange.
		 if(sta)
			 MenuChange();
	}

	// 返回上级，如果在根目录则隐藏菜单
	protected final void BackToParent() {
		// At the root level the menu is hidden instead, without touching the buttons.
		if (m_stackTop > 0) {
			Popstate();
		} else {

			m_visible = false;
		}
	}

	public void Finalize() {
		// 清空变量值
		m_firstVisibleIdx = 0;
		m_focusIdx = 0;
		m_stackTop = 0;

		// 清空堆栈
		if (m_items != null) {
			m_items.removeAllElements();
		}
		m_itemsCount = 0;
		m_rootIdx = -1;
		m_rootID = -1;
		IdxItemsCount = 0;
		// With Inited false, the next Init creates fresh stacks and a new item list and runs
		// OnInit again.
		Inited = false;
	}

	protected void quitConfirm(MIDlet midlet) {
		AlertDialog.Builder builder = new AlertDialog.Builder(midlet);
		builder.setTitle("提示");
		builder.setMessage("确认退出游戏吗?");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// Only the positive button acts; the negative one just closes the dialog.
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				OnDestroyApp();
			}
		});
		builder.show();
	}

}
