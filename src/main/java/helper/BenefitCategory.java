package helper;

import java.util.ArrayList;
import java.util.List;

import model.Benefit;

/** A named group of loyalty benefits, as listed by /fidelidade/beneficios.json. */
public class BenefitCategory {

    public String name;
    public List<Benefit> benefits = new ArrayList<>();
}
