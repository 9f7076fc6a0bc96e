package com.calroren.androidprojects.compoundbuttongroup;

public final class R {
    public static final class attr {
        public static final int compoundType = 2130772274;
        public static final int entries = 2130772396;
        public static final int labelOrder = 2130772571;
        public static final int numCols = 2130772791;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099707;
        public static final int colorPrimary = 2131099709;
        public static final int colorPrimaryDark = 2131099710;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165279;

        public static final int activity_vertical_margin = 2131165280;

        private dimen() {
        }
    }

    public static final class id {
        public static final int after = 2131296358;
        public static final int before = 2131296377;
        public static final int check_box = 2131296423;
        public static final int radio = 2131296734;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820572;

        private string() {
        }
    }

    public static final class styleable {
        // Indices into the CompoundButtonGroup attribute array below.
        public static final int CompoundButtonGroup_compoundType = 0;
        public static final int CompoundButtonGroup_entries = 1;
        public static final int CompoundButtonGroup_labelOrder = 2;
        public static final int CompoundButtonGroup_numCols = 3;
        public static final int[] CompoundButtonGroup = {
                0x7f010132, 0x7f0101ac, 0x7f01025b, 0x7f010337
        };

        private styleable() {
        }
    }

    private R() {
    }
}
