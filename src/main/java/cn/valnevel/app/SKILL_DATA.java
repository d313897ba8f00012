package cn.valnevel.app;

/**
 * Skill table; only Tools.getSkill reads it, and nothing calls that.
 */
public class SKILL_DATA {
	public static final int[][] arrSkill = {};
}
