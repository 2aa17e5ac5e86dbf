/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.IScoreboardCriteria: only its nested render
   type, which FastBoard reads (its presence also marks a 1.8 server). */
package net.minecraft.server.v1_8_R3;

public interface IScoreboardCriteria {

    enum EnumScoreboardHealthDisplay {
        INTEGER, HEARTS
    }
}
