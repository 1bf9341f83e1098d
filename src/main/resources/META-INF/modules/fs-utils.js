// List pages: a check box marked data-select-all ticks or clears every check box of its form.
define([], function () {
    var boxes = document.querySelectorAll("input[type=checkbox][data-select-all]");
    for (var i = 0; i < boxes.length; i++) {
        boxes[i].addEventListener("change", function (event) {
            var all = event.target.form.querySelectorAll("input[type=checkbox]");
            for (var j = 0; j < all.length; j++) {
                all[j].checked = event.target.checked;
            }
        });
    }
});
