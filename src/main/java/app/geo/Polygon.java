/*
 * DataPolygon backed by one list of rings: the list at index 0 is the outer boundary and each
 * later list is a hole. Both boundary getters cast rings to ArrayList, so rings of another List
 * type throw ClassCastException. The reported geometry type is the fixed name "Polygon".
 */
package app.geo;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.data.DataPolygon;

import java.util.ArrayList;
import java.util.List;

public class Polygon implements DataPolygon {
    private List<? extends List<LatLng>> coordinates;

    @Override
    public String getGeometryType() {
        return getTypeName();
    }

    public List<? extends List<LatLng>> getCoordinates() {
        return coordinates;
    }

    @Override
    public List<? extends List<LatLng>> getGeometryObject() {
        return getCoordinates();
    }

    @Override
    public ArrayList<ArrayList<LatLng>> getInnerBoundaryCoordinates() {
        ArrayList<ArrayList<LatLng>> holes = new ArrayList<>();

        // Starts at index 1 to leave out the outer ring, so a single-ring polygon yields no holes.
        for(int i = 1; i < getCoordinates().size(); i++){
            holes.add((ArrayList<LatLng>) getCoordinates().get(i));
        }
        return holes;
    }

    @Override
    public ArrayList<LatLng> getOuterBoundaryCoordinates() {
        // Needs at least one ring; an empty coordinate list throws on get(0).
        ArrayList<LatLng> resList = (ArrayList<LatLng>) getCoordinates().get(0);
        return resList;
    }
    public String getTypeName() {
        return "Polygon";
    }

    @Override
    public String toString() {
        return "Polygon{" +
                "\n coordinates=" + coordinates +
                "\n}\n";
    }
}
