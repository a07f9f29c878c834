# Stand-in provider's solution: two buffers and the views connected to them.
processor.1=Functions
processor.1.file=../data/functions.csv
processor.2=Loops
processor.2.file=../data/loops.csv
view.1=Function Profile
view.1.buffer=Functions
view.2=Loop Profile
view.2.buffer=Loops
