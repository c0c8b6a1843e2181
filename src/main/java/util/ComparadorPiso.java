package util;

import model.Floor;

import java.util.Comparator;

/** Orders floors from the lowest up (Floor.ordem), then by id. */
public class ComparadorPiso implements Comparator<Floor> {
    @Override
    public int compare(Floor a, Floor b) {
        return a.ordem != b.ordem ? Integer.compare(a.ordem, b.ordem) : Integer.compare(a.id, b.id);
    }
}
