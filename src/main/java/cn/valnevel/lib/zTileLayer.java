package cn.valnevel.lib;

/**
 * Tile codes of map layers. A layer comes from two files: its size (width then height in tiles,
 * each a big-endian unsigned 16-bit number) and its tiles (width * height unsigned bytes, row by
 * row). The game draws the map art itself, so a layer keeps its codes only.
 */
public class zTileLayer
{
	private int[] m_width;
	private int[] m_height;
	private byte[][] m_tiles;

	/** Makes room for the layers. The view and tile sizes (every caller passes the screen and 64x64) are not used. */
	public void Tileset_Init(int layers, int unusedViewW, int unusedViewH, int unusedTileW, int unusedTileH)
	{
		m_width = new int[layers];
		m_height = new int[layers];
		m_tiles = new byte[layers][];
	}

	/**
	 * Loads a layer from its size and tile bytes. The arguments after them (tile art, flags and
	 * drawing options, the same in every call) are not used.
	 */
	public void Tileset_LoadLayer(int layer, byte[] size, byte[] tiles, Object unusedArt, Object unusedFlags, boolean unusedWrap, int unused1, int unused2, int unused3)
	{
		int w = ((size[0] & 0xFF) << 8) | (size[1] & 0xFF);
		int h = ((size[2] & 0xFF) << 8) | (size[3] & 0xFF);
		if (tiles.length < w * h)
			throw new IllegalArgumentException("map layer " + w + "x" + h + " has " + tiles.length + " tiles");
		m_width[layer] = w;
		m_height[layer] = h;
		m_tiles[layer] = tiles;
	}

	public int Tileset_GetLayerTileCountWidth(int layer)
	{
		return m_width[layer];
	}

	public int Tileset_GetLayerTileCountHeight(int layer)
	{
		return m_height[layer];
	}

	/** The code at column x, row y; -1 outside the layer. */
	public int Tileset_GetTile(int layer, int x, int y)
	{
		if (x < 0 || y < 0 || x >= m_width[layer] || y >= m_height[layer])
			return -1;
		return m_tiles[layer][y * m_width[layer] + x] & 0xFF;
	}
}
