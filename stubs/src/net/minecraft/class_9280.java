// Stand-in for Minecraft's CustomModelDataComponent (not the real library): the custom_model_data item component, one int.
package net.minecraft;

public record class_9280(int comp_2382) {
    @Override
    public String toString() {
        return Integer.toString(comp_2382);
    }
}
