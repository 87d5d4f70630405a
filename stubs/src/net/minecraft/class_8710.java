// Stand-in for Minecraft's CustomPayload (not the real library): a mod packet, identified by its type id.
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the payload type, equal by its identifier. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
