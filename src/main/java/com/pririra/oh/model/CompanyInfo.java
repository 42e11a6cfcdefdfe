package com.pririra.oh.model;

/**
 * One row of the company lookup: a symbol, its company name and the match score.
 */
public class CompanyInfo {
    private String symbol;
    private String company;
    private double score;

    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public double getScore() { return score; }
    public void setScore(double score) { this.score = score; }

    @Override
    public String toString() {
        return "CompanyInfo [symbol=" + symbol + ", company=" + company + ", score=" + score + "]";
    }
}
