/*
 * Undo/redo history of block layouts. add stores the current blocks as ParamBlock copies, and get
 * steps back or forward through the stored snapshots.
 */
package com.ralriro.virtualblock;

import java.util.ArrayList;

public class HistoryBlock {
	public ParamBlock[][] blocks;
	public int            current = -1;
	
	public HistoryBlock(int history_max) {
		// There are history_max+1 slots. Once they are full, the oldest snapshot is dropped, so
		// with history_max 2 a fourth add shifts out the first.
		blocks = new ParamBlock[history_max+1][];
	}
	
	public void clear() {
		for(int i = 0; i < blocks.length; i++) {
			blocks[i] = null;
		}
		current = -1;
	}
	
	public void add(ArrayList<Block> block) {
		// インデックスを進める
		current++;
		
		// リストを詰め寄せる
		if ( blocks.length <= current ) {
			for(int i = 1; i < blocks.length; i++) {
				blocks[i-1] = blocks[i];
			}
			
			// 配列の最大位置にセット
			current = blocks.length-1;
		}
		else {
			// 阻止しているブロックIndexを削除する（インデックスの前方のみ有効）
			for(int i = current; i < blocks.length; i++) {
				blocks[i] = null;
			}
		}
		
		blocks[current] = new ParamBlock[block.size()];
		
		for(int i = 0; i < block.size(); i++) {
			blocks[current][i] = new ParamBlock(block.get(i).id, block.get(i).width, block.get(i).height, block.get(i).shape, block.get(i).enabled, block.get(i).X, block.get(i).Y, block.get(i).Z, block.get(i).numX, block.get(i).numY, block.get(i).numZ, block.get(i).R, block.get(i).G, block.get(i).B, block.get(i).A);
		}
	}
	
	/**
	 * side is the step, such as -1 for back or +1 for forward. If the target slot is out of range
	 * or empty, null is returned and current stays put.
	 */
	public ParamBlock[] get(int side) {
		ParamBlock ret_block[] = null;
		
		int i = current+side;
		if ( 0 <= i && blocks.length > i && null != blocks[i] ) {
			current = i;
			ret_block = blocks[current];
		}
		
		return ret_block;
	}
}
