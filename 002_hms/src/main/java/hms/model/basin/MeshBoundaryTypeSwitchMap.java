package hms.model.basin;
